/*
 * Queues a paged IQ get for the user's contacts that are registered users, routing the reply by
 * packet ID to the callback.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 通讯录(dw:user:contact)：已注册用户的手机号码及其用户ID(cuid)
 */
public class PhoneBookXMPPClient extends XMPPClient {

	public PhoneBookXMPPClient(int uid, int startRow, int maxRow, XMPPCallbackInterface callBackHandler) {
		// Paging must be set before getIQPacket runs, because it reads startRow and maxRow back
		// from XMPPClient.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket(uid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int uid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// maxRow is sent under the element name endRow.
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:contact\"><uid>" + uid + "</uid><startRow>"
				+ super.getStartRow() + "</startRow><endRow>" + super.getMaxRow() + "</endRow></query>");
		return iqPacket;
	}
}
