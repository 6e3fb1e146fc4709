/*
 * Builds a paged GET query for a merchant's promotions under dw:merchant:promotion, with latitude
 * written before longitude. The constructor stores the paging bounds first, since getIQPacket
 * reads them through the base getters. It then assigns the base-issued packet id, keys the
 * callback by that id and hands the packet to addPacket.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 商家促销信息
 */
public class MerchantPromotionXMPPClient extends XMPPClient {

    public MerchantPromotionXMPPClient(String mcid, String latitude, String longitude, int startRow, int maxRow, XMPPCallbackInterface callBackHandler){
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
        // All three strings go in unchanged, and a null argument appears as the text null, e.g.
        // <latitude>null</latitude>.
        childXML = "<query xmlns=\"dw:merchant:promotion\"><mcid>"+mcid+"</mcid><latitude>"+latitude+"</latitude><longitude>"+longitude+"</longitude>" +
        		"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";

        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
