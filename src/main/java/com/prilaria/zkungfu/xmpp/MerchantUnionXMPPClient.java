/*
 * Requests one page of the union relations for a merchant id under dw:vip:union:relation. The
 * constructor records the paging bounds before building the packet, which reads them back, then
 * issues an id, registers the callback under it and queues the packet.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 商户联盟列表
 */
public class MerchantUnionXMPPClient extends XMPPClient {

    public MerchantUnionXMPPClient(int mcid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(mcid);

        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }

    public IQPacket getIQPacket(int mcid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        // With mcid 7, startRow 0 and maxRow 15 this yields
        // <mcid>7</mcid><startRow>0</startRow><endRow>15</endRow> inside the query.
        String childXML = "<query xmlns=\"dw:vip:union:relation\"><mcid>"+mcid+"</mcid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
