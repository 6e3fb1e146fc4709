/*
 * Sends GET requests in the dw:user:prize namespace, either for one prize by upid or for a page of
 * a user's prizes. Both constructors build only the inner elements and let getIQPacket wrap them
 * in the query. They then tag, register and queue the packet.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户的奖品(dw:user:prize)
 */
public class UserPrizeXMPPClient extends XMPPClient {

	/**
	 * 查询一个奖品
	 */
	public UserPrizeXMPPClient(String upid, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket("<upid>" + StringUtils.escapeForXML(upid) + "</upid>");
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * 用户的奖品列表，startRow到maxRow
	 */
	public UserPrizeXMPPClient(String uid, int startRow, int maxRow, XMPPCallbackInterface callBackHandler) {
		// The paging values go through the base class setters and are read back with its getters,
		// so the request carries what the base class keeps; maxRow is sent in an element named
		// endRow.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket("<uid>" + StringUtils.escapeForXML(uid) + "</uid><startRow>" + super.getStartRow()
				+ "</startRow><endRow>" + super.getMaxRow() + "</endRow>");
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * fields is inserted unescaped, so callers escape any text they put in it, as both
	 * constructors do for upid and uid.
	 */
	public IQPacket getIQPacket(String fields) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:prize\">" + fields + "</query>");
		return iqPacket;
	}
}
