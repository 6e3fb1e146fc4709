/*
 * Requests a page of notices near a coordinate pair under dw:address:nearby:notice. The
 * constructor stores the paging bounds first, since getIQPacket reads them back through the base
 * getters. It then attaches a base-issued id, registers the callback under it and queues the
 * packet.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 获取附近公告
 */
public class NearbyNoticeXMPPClient extends XMPPClient {

    public NearbyNoticeXMPPClient(double longitude, double latitude, int startRow, int maxRow, XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(longitude, latitude);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }

    public IQPacket getIQPacket(double longitude, double latitude) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        // The doubles are formatted by Java string conversion, so 113.25 appears as 113.25, while
        // a very small value such as 0.0001 appears as 1.0E-4.
        String childXML = "<query xmlns=\"dw:address:nearby:notice\"><longitude>"+longitude+"</longitude><latitude>"+latitude+"</latitude><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
