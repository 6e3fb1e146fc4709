/*
 * Queues one GET IQ request in the dw:merchant:hot:vip namespace for a collection id and a row
 * range. The constructor stores the range, builds the packet from it, tags it with a fresh packet
 * ID, registers the callback under that same ID and hands the packet to the base client's queue.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class HotMerchantVipXMPPClient extends XMPPClient{

	public HotMerchantVipXMPPClient(String colloctionId, int startRow,
			int maxRow,XMPPCallbackInterface callBackHandler) {
		// The row bounds must be set before getIQPacket runs, because it reads them back from the
		// base class into startRow and endRow.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket(colloctionId);
		String packedID = getpacketID();
		iqPacket.setPacketID(packedID);
		addCallbackHandler(packedID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	/**
	 * maxRow is sent as endRow. For example, startRow 0 and maxRow 10 produce
	 * <startRow>0</startRow><endRow>10</endRow> after the colloctionid element.
	 */
	public IQPacket getIQPacket(String colloctionId){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String childElement = "<query xmlns=\"dw:merchant:hot:vip\">"
				+ "<colloctionid>"+colloctionId+"</colloctionid>"
				+ "<startRow>"+super.getStartRow()+"</startRow>"
				+ "<endRow>"+super.getMaxRow()+"</endRow>"
				+ "</query>";
		qq.setChildElementXML(childElement);
		return qq;
	}

}
