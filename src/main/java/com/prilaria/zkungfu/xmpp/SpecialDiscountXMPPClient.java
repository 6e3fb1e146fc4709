/*
 * Queues an IQ get for one merchant's special discounts by merchant id; the reply is routed by
 * packet ID to the callback.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 商家的特别优惠(dw:merchant:special:discount)
 */
public class SpecialDiscountXMPPClient extends XMPPClient {

	public SpecialDiscountXMPPClient(String mcid, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(mcid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(String mcid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// mcid is a String here, unlike the int mcid in other requests, so it is escaped before
		// going into the element.
		iqPacket.setChildElementXML("<query xmlns=\"dw:merchant:special:discount\"><mcid>"
				+ StringUtils.escapeForXML(mcid) + "</mcid></query>");
		return iqPacket;
	}
}
