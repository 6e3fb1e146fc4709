/*
 * Sends a GET in the dw:user:pay:discount namespace carrying only pid, in the same build, tag,
 * register, queue order as the other clients.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 用户购买的支付优惠(dw:user:pay:discount)
 */
public class UserPayDiscountXMPPClient extends XMPPClient {

	public UserPayDiscountXMPPClient(int pid, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(pid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int pid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// pid is an int, so nothing needs escaping; pid 42 gives <query
		// xmlns="dw:user:pay:discount"><pid>42</pid></query>.
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:pay:discount\"><pid>" + pid + "</pid></query>");
		return iqPacket;
	}
}
