/*
 * Requests a page of a merchant's promotions near a position, under dw:merchant:promotion. The
 * constructor sets startRow and maxRow before building the packet, because the query reads them
 * back through the base getters. It then stamps a base-issued id, registers the callback under
 * that id and queues the packet.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 商家促销信息
 */
public class MerchantPromotionXMPP extends XMPPClient {

    public MerchantPromotionXMPP(String mcid, String latitude, String longitude, int startRow, int maxRow, XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(mcid, latitude, longitude);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }

    public IQPacket getIQPacket(String mcid, String latitude, String longitude) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = null;
        // Latitude and longitude arrive as strings and are inserted as given, so their format is
        // whatever the caller passes.
        childXML = "<query xmlns=\"dw:merchant:promotion\"><mcid>"+mcid+"</mcid><latitude>"+latitude+"</latitude><longitude>"+longitude+"</longitude><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
