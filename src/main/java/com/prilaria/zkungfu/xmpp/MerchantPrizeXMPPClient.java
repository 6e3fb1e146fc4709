/*
 * Sends one of three prize requests, chosen by constructor overload: a paged GET of a merchant's
 * prizes, a GET under dw:user:prize keyed by upid, and a SET under dw:push:prise:message carrying
 * upid, uid, touid and type. Every constructor follows the same path: build the packet, take an id
 * from the base client, register the callback under that id, then queue the packet with addPacket.
 * Only the paged form sets startRow and maxRow.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * xmpp数据请求  获取终端指定商户下的奖项(dw:merchant:prize )
 * 获取商户统一的奖项(dw:user:prize)
 */
public class MerchantPrizeXMPPClient extends XMPPClient {

    /**
     * Paging bounds are stored before getIQPacket(int) runs, since it reads them back through the
     * base getters.
     */
    public MerchantPrizeXMPPClient(int mcid,int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(mcid);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
    
    /**
     * Told apart from the paged constructor only by its argument count; no paging bounds are set
     * here because getupidIQPacket does not read them.
     */
    public MerchantPrizeXMPPClient(int upid,XMPPCallbackInterface callBackHandler){
        Packet iqPacket = getupidIQPacket(upid);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
    
    public MerchantPrizeXMPPClient(String upid, String uid, String touid, String type, XMPPCallbackInterface callBackHandler) {
    	Packet iqPacket = getIQPacket(upid, uid, touid, type);
    	String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int mcid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = "<query xmlns=\"dw:merchant:prize\"><mcid>"+mcid+"</mcid><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
    
    public IQPacket getupidIQPacket(int upid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        // The upid value is written into an element named mcid, so upid 12 gives <mcid>12</mcid>.
        String childXML = "<query xmlns=\"dw:user:prize\"><mcid>"+upid+"</mcid></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
    
    /**
     * 设置简易推送规则
     */
	public IQPacket getIQPacket(String upid, String uid, String touid, String type) {
		IQPacket iqPacket = new IQPacket();
        // This request is a SET, unlike the GET queries built by the other two methods.
        iqPacket.setType(IQ.Type.SET);
        String childXML = "<query xmlns=\"dw:push:prise:message\"><upid>"+upid+"</upid><uid>"+uid+"</uid><touid>"+touid+"</touid><type>"+type+"</type></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
	}
}
