/*
 * Builds and queues a single SET request in the dw:user:bind:vip namespace that binds an existing
 * membership card. The constructor builds the packet with getIQPacket and gives it a fresh ID from
 * getpacketID. It then registers the callback under that same ID and only after that hands the
 * packet to addPacket.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 绑定已有的会员卡(dw:user:bind:vip)：成功时回复绑定的userVip，失败时错误码说明原因
 */
public class UserBindVipXMPPClient extends XMPPClient {

	/**
	 * @param vnumber 卡号
	 * @param code    验证码（卡的密码）
	 */
	public UserBindVipXMPPClient(int uid, String vnumber, String code, int vid, int mcid,
			XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(uid, vnumber, code, vid, mcid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int uid, String vnumber, String code, int vid, int mcid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:bind:vip\">");
		appendXML(xml, "uid", String.valueOf(uid));
		// vnumber and code are free text, so they are escaped; the three ints need no escaping
		// because String.valueOf gives only digits and a minus sign.
		appendXML(xml, "vnumber", StringUtils.escapeForXML(vnumber));
		appendXML(xml, "code", StringUtils.escapeForXML(code));
		appendXML(xml, "vid", String.valueOf(vid));
		appendXML(xml, "mcid", String.valueOf(mcid));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
