/*
 * Queues an IQ get for the user's cards with a partner merchant named by thirdparty. The reply is
 * parsed by MyVipListIQProvider, which systemInit registers for this namespace.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 合作商家的会员卡(dw:user:thirdparty:vip)：用户已有的卡，没有时为商家的卡（不带uvid）
 */
public class ThirdpartyVipXMPPClient extends XMPPClient {

	/**
	 * @param thirdparty 合作商家，如"zkungfu"
	 */
	public ThirdpartyVipXMPPClient(String thirdparty, int uid, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(thirdparty, uid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(String thirdparty, int uid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// thirdparty is escaped as free text; uid is an int and goes in as it is.
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:thirdparty:vip\"><thirdparty>"
				+ StringUtils.escapeForXML(thirdparty) + "</thirdparty><uid>" + uid + "</uid></query>");
		return iqPacket;
	}
}
