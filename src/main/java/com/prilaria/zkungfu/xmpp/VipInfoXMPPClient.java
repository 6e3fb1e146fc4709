/*
 * Sends a GET in the dw:vip:info namespace for one membership card's details, tagging the packet
 * with a new ID and registering the callback under that ID before queueing it.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 会员卡详细信息(dw:vip:info)
 */
public class VipInfoXMPPClient extends XMPPClient {

	public VipInfoXMPPClient(String vid, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(vid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(String vid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// vid is a string here, so it is escaped before it is placed in the vid element.
		iqPacket.setChildElementXML("<query xmlns=\"dw:vip:info\"><vid>" + StringUtils.escapeForXML(vid) + "</vid></query>");
		return iqPacket;
	}
}
