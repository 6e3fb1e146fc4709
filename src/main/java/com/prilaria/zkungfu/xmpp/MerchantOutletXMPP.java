/*
 * Requests the branches of one merchant, one page at a time, under dw:merchant:all:branch. The
 * constructor records startRow and maxRow first, because getIQPacket reads them back through the
 * base getters while building the query. The packet then gets a base-issued id, the callback is
 * registered under that id, and addPacket queues it.
 */
package com.prilaria.zkungfu.xmpp;

import android.location.Location;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 获取商户下的商铺（dw:merchant:all:branch）
 */
public class MerchantOutletXMPP extends XMPPClient {

    public MerchantOutletXMPP(int mcid, Location myLocation, int startRow, int maxRow, XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(mcid, myLocation);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }

    public IQPacket getIQPacket(int mcid, Location myLocation) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = null;
        // Coordinates are sent only when a location is known, longitude before latitude; with null
        // the query carries just mcid and the paging bounds.
        if(myLocation != null){
            childXML = "<query xmlns=\"dw:merchant:all:branch\"><mcid>"+mcid+"</mcid><longitude>"+myLocation.getLongitude()+"</longitude><latitude>"+myLocation.getLatitude()+"</latitude>" +
            		"<startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        }else{
            childXML ="<query xmlns=\"dw:merchant:all:branch\"><mcid>"+mcid+"</mcid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        }
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
