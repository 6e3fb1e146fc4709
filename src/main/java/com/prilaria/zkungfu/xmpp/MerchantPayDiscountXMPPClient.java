/*
 * Builds GET queries for pay-discount activities in two forms: a paged list under
 * dw:merchant:pay:discount, and the details of one activity under the details namespace. Each
 * constructor builds its packet, gives it an id from the base, registers the callback under that
 * id and queues it with addPacket.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * xmpp数据请求处理器 商家买单活动通用标签:dw:merchant:pay:discount
 * 商家买单活动终端查询:dw:merchant:pay:discount:details
 */
public class MerchantPayDiscountXMPPClient extends XMPPClient {

    /**
     * Paging bounds are stored before getIQPacket() runs, since that builder reads them back
     * through the base getters.
     */
    public MerchantPayDiscountXMPPClient(int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket();
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }



    /**
     * Detail lookup by pid; no paging bounds are set because getIQPacket(String) does not read
     * them.
     */
    public MerchantPayDiscountXMPPClient(String pid,XMPPCallbackInterface callBackHandler){
        Packet iqPacket = getIQPacket(pid);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
    /**
     * 请求标签
     */
    public IQPacket getIQPacket() {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        // endRow holds the maxRow value, so startRow 10 and maxRow 20 give
        // <startRow>10</startRow><endRow>20</endRow>.
        String childXML = "<query xmlns=\"dw:merchant:pay:discount\"><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }

    /**
     * 详细活动信息标签
     */
    public IQPacket getIQPacket(String pid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = "<query xmlns=\"dw:merchant:pay:discount:details\"><pid>"+pid+"</pid></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
