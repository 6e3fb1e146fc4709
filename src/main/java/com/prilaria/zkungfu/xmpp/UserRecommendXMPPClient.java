/*
 * Sends requests in the dw:user:recommend namespace: a SET that recommends or passes an offer to a
 * friend, and a GET for the recommendations a user has received. Both paths set a fresh packet ID,
 * register the callback under it and then queue the packet.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 向朋友推荐、转赠优惠(dw:user:recommend)：回复award/integral为得到的积分；
 * 查询时回复用户收到的推荐(recommends)
 */
public class UserRecommendXMPPClient extends XMPPClient {

	/**
	 * @param phone 朋友的手机号码
	 * @param upid  推荐的优惠（奖品、会员卡等）的ID
	 * @param cuid  朋友的用户ID，"0"为未注册（短信推荐）
	 * @param type  优惠类型
	 */
	public UserRecommendXMPPClient(int uid, String phone, String upid, String cuid, int type,
			XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(uid, phone, upid, cuid, type);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * 查询用户收到的推荐
	 */
	public UserRecommendXMPPClient(int uid, XMPPCallbackInterface callBackHandler) {
		// The GET is built inline with only uid, so it does not go through getIQPacket.
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:recommend\"><uid>" + uid + "</uid></query>");
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int uid, String phone, String upid, String cuid, int type) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:recommend\">");
		appendXML(xml, "uid", String.valueOf(uid));
		// Unlike UserBindingXMPPClient, every element is always sent here. Each string first
		// passes through SystemUtil.isStrNull and is then escaped, while uid and type are plain
		// ints.
		appendXML(xml, "phone", StringUtils.escapeForXML(SystemUtil.isStrNull(phone)));
		appendXML(xml, "upid", StringUtils.escapeForXML(SystemUtil.isStrNull(upid)));
		appendXML(xml, "cuid", StringUtils.escapeForXML(SystemUtil.isStrNull(cuid)));
		appendXML(xml, "type", String.valueOf(type));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
