/*
 * Queues one GET IQ in the dw:merchant:category namespace with an empty query. The callback is
 * registered under the packet's new ID so that the reply reaches it.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantCategoryXMPPClient extends XMPPClient {

	public MerchantCategoryXMPPClient(XMPPCallbackInterface callBackHandler){
		// No row range is set, because this query carries no paging fields.
		Packet iqPacket = getIQPacket();
		String packedID = getpacketID();
		iqPacket.setPacketID(packedID);
		addCallbackHandler(packedID, callBackHandler);
		super.addPacket(iqPacket);
	}
	
	public IQPacket getIQPacket(){
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String childElement = "<query xmlns=\"dw:merchant:category\">"
				+"</query>";
		qq.setChildElementXML(childElement);
		return qq;
	}
	
}
