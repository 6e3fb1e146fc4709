/*
 * Queues one GET IQ in the dw:union:relation namespace for an integer merchant id and a row range.
 * The constructor stores the range, builds the packet, tags it with a fresh ID and registers the
 * callback under that ID.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantCreditsXMPPClient extends XMPPClient {

	public MerchantCreditsXMPPClient(int mcid,int startRow,
			int maxRow,XMPPCallbackInterface callBackHandler) {
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket(mcid);
		String packedID = getpacketID();
		iqPacket.setPacketID(packedID);
		addCallbackHandler(packedID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	/**
	 * Because mcid is an int, it is written as plain digits. For example, mcid 7 with rows 0 and
	 * 10 gives <mcid>7</mcid><startRow>0</startRow><endRow>10</endRow>.
	 */
	public IQPacket getIQPacket(int mcid){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String childElement = "<query xmlns=\"dw:union:relation\">"
				+ "<mcid>"+mcid+"</mcid>"
				+ "<startRow>"+super.getStartRow()+"</startRow>"
				+ "<endRow>"+super.getMaxRow()+"</endRow>"
				+ "</query>";
		qq.setChildElementXML(childElement);
		return qq;
	}

}
