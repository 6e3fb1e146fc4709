/*
 * Requests one page of prize-winning records under the dw:user:prized namespace. The constructor
 * stores the paging bounds on the base client, builds a GET IQ, stamps it with an id from the
 * base, registers the callback under that id and then queues the packet with addPacket.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 获取中奖纪录
 */
public class MerchantLotteryXMPPClient extends XMPPClient {

    public MerchantLotteryXMPPClient(int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet packet = getupidIQPacket();
        String packetID = super.getpacketID();
        packet.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(packet);
    }
    public IQPacket getupidIQPacket(){
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        // maxRow travels in the endRow element, so startRow 0 and maxRow 20 yield
        // <startRow>0</startRow><endRow>20</endRow>.
        String childXML = "<query xmlns=\"dw:user:prized\"><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }
}
