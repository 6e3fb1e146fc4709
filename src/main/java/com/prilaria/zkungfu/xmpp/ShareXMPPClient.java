/*
 * Queues an IQ set that reports the user sharing something: the sharing method, the kind of
 * content, the content, its source, the user name and position. The reply carries the points this
 * share earned.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 分享(dw:user:share)：回复award/integral为这次分享得到的积分
 */
public class ShareXMPPClient extends XMPPClient {

	/**
	 * @param type    分享方式
	 * @param share   分享的内容类型（如"3"会员卡）
	 * @param content 分享的内容
	 * @param source  来源（商家名称）
	 */
	public ShareXMPPClient(int uid, int type, String share, String content, String source, String username,
			String latitude, String longitude, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(uid, type, share, content, source, username, latitude, longitude);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int uid, int type, String share, String content, String source, String username,
			String latitude, String longitude) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:share\">");
		// uid and type are ints and go in unescaped.
		appendXML(xml, "uid", String.valueOf(uid));
		appendXML(xml, "type", String.valueOf(type));
		// Each string goes through isStrNull first, so a null argument is sent as an empty element
		// instead of reaching escapeForXML.
		appendXML(xml, "share", StringUtils.escapeForXML(SystemUtil.isStrNull(share)));
		appendXML(xml, "content", StringUtils.escapeForXML(SystemUtil.isStrNull(content)));
		appendXML(xml, "source", StringUtils.escapeForXML(SystemUtil.isStrNull(source)));
		appendXML(xml, "username", StringUtils.escapeForXML(SystemUtil.isStrNull(username)));
		// Latitude and longitude are sent as text exactly as given; nothing here checks that they
		// are numbers.
		appendXML(xml, "latitude", StringUtils.escapeForXML(SystemUtil.isStrNull(latitude)));
		appendXML(xml, "longitude", StringUtils.escapeForXML(SystemUtil.isStrNull(longitude)));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
