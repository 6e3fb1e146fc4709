/*
 * Sends merchant requests in three forms chosen by constructor. These are a paged search under
 * dw:merchant with optional coordinates, a lookup by Integer merchant id with version fixed to
 * 1.5, and a details lookup by String merchant id under dw:merchant:details. Each constructor
 * builds its packet, stamps it with an id from the base client, registers the callback under that
 * id and queues it with addPacket. Only the search form sets paging bounds, which its builder
 * reads back through the base getters.
 */
package com.prilaria.zkungfu.xmpp;

import android.location.Location;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 *	获取商户标签（dw:merchant)
 */
public class MerchantXMPPClient extends XMPPClient {

    public MerchantXMPPClient(int uid, String key, Location myLocation, int cid, int citycode, Boolean isConCity, int startRow, int maxRow, String version,XMPPCallbackInterface callBackHandler){
        // startRow and maxRow are stored before building because getIQPacket reads them back
        // through the base getters.
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(uid, key, myLocation, cid, citycode, isConCity, version);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
    
    public IQPacket getIQPacket(int uid, String key, Location myLocation, int cid, int citycode, Boolean isConCity, String version) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = null;
        // isConCity is unboxed, so a null Boolean throws NullPointerException. Coordinates are
        // left out when isConCity is true, the location is null, or either coordinate is not
        // strictly positive. A latitude of 0.0, a negative longitude, or NaN (for which > 0 is
        // false) all take this branch.
        if (isConCity || myLocation == null || !(myLocation.getLatitude() > 0d) || !(myLocation.getLongitude() > 0d)) {
        	// citycode 0 produces an empty <citycode></citycode> element rather than omitting it;
        	// any other value is written as its number.
        	childXML = "<query xmlns=\"dw:merchant\">" +
        			"<uid>"+uid+"</uid>" +
        			"<searchkey>"+escapeXml(key)+"</searchkey>" +
        			"<cid>"+cid+"</cid>" +
        			"<citycode>"+(citycode==0?"":citycode)+"</citycode>" +
        			"<version>"+version+"</version>" +
        			"<startRow>"+super.getStartRow()+"</startRow>" +
        			"<endRow>"+super.getMaxRow()+"</endRow>" +
        			"</query>";
		}else {
			// Reached only with a location whose latitude and longitude are both above zero, e.g.
			// 22.5 and 114.1, which are written longitude first.
			childXML = "<query xmlns=\"dw:merchant\">" +
					"<uid>"+uid+"</uid>" +
					"<searchkey>"+escapeXml(key)+"</searchkey>" +
					"<cid>"+cid+"</cid>" +
					"<citycode>"+(citycode==0?"":citycode)+"</citycode>" +
					"<longitude>"+myLocation.getLongitude()+"</longitude>" +
					"<latitude>"+myLocation.getLatitude()+"</latitude>" +
					"<version>"+version+"</version>" +
					"<startRow>"+super.getStartRow()+"</startRow>" +
					"<endRow>"+super.getMaxRow()+"</endRow>" +
					"</query>";
		}
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
    
    /**
     * 商户详情请求
     * @param mcid
     * @param callBackHandler
     */
    public MerchantXMPPClient(Integer mcid, XMPPCallbackInterface callBackHandler){
        // An Integer mcid selects this overload rather than the String one; the version is always
        // 1.5 and no paging bounds are set.
        Packet iqPacket = getIQPacket(mcid, "1.5");
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
    
    public IQPacket getIQPacket(Integer mcid, String version) {
		IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = null;
        childXML = "<query xmlns=\"dw:merchant\">" +
        			"<mcid>"+mcid+"</mcid>" +
        			"<version>"+version+"</version>" +
        			"</query>";
		iqPacket.setChildElementXML(childXML);
        return iqPacket;
	}

	/**
     * 获取商家详细信息
     * @param mcid
     * @param callBackHandler
     */
	public MerchantXMPPClient(String mcid, XMPPCallbackInterface callBackHandler) {
		// A String mcid routes here, and its value goes into the dw:merchant:details query
		// unchanged, so "M01" becomes <mcid>M01</mcid>.
		Packet iqPacket = getIQPacket(mcid);
		String packetID = super.getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(String mcid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		String childXML = null;
		childXML = "<query xmlns=\"dw:merchant:details\"><mcid>" + mcid + "</mcid></query>";
		iqPacket.setChildElementXML(childXML);
		return iqPacket;
	}

	/**
	 * The escaping matches the other clients: & is replaced first, so "&lt;" input becomes
	 * "&amp;lt;". A null key becomes the text "null".
	 */
	private static String escapeXml(String value) {
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
    
}
