/*
 * Sends a GET in the dw:user:discount namespace for one user's merchant discount, selected by uid
 * and mcdid, and registers the callback under the packet's new ID before queueing it.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户的商家优惠(dw:user:discount)，回复为merchantDiscounts
 */
public class UserDiscountXMPPClient extends XMPPClient {

	public UserDiscountXMPPClient(int uid, String mcdid, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(uid, mcdid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int uid, String mcdid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// The XML is concatenated directly rather than built with appendXML; only mcdid is
		// escaped, since uid is an int.
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:discount\"><uid>" + uid + "</uid><mcdid>"
				+ StringUtils.escapeForXML(mcdid) + "</mcdid></query>");
		return iqPacket;
	}
}
