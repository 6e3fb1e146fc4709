/*
 * Requests a user's memberships in one of two forms. One is a paged list under dw:user:vip,
 * optionally narrowed by cid and always carrying an escaped key. The other fetches a single
 * membership by uvid under dw:user:vip:query:only. Both constructors build the packet, attach an
 * id issued by the base client, register the callback under that id and queue the packet. Only the
 * list form sets paging bounds, which its builder reads back, and both queries send version 1.5.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 我的会员标签
 */
public class MyVipXMPPClient extends XMPPClient{

    public MyVipXMPPClient(int uid,String cid,String key,int startRow,int maxRow,XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        Packet iqPacket = getIQPacket(uid,key,cid);// 获取标签
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }

    public MyVipXMPPClient(String uvid,int uid,XMPPCallbackInterface callBackHandler){
        // No paging bounds are set for the single-membership lookup, since getIQPacket(String,
        // int) does not read them.
        Packet iqPacket = getIQPacket(uvid,uid);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
    public IQPacket getIQPacket(int uid,String key,String cid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = null;
        // cid counts as absent when it is null, "", "0" or the text "null". The equals calls on
        // literals cannot throw on null, so the null check can come last. For example, cid "0"
        // drops the cid element.
        if(!"0".equals(cid)&&!"".equals(cid)&&!"null".equals(cid)&&cid!=null){

            childXML = "<query xmlns=\"dw:user:vip\"><uid>"+uid+"</uid><cid>"+cid+"</cid><key>"+escapeXml(key)+"</key><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow><version>1.5</version></query>";
        }else{
            // key is still sent without cid, and a null key is written as the text null after
            // escaping.
            childXML = "<query xmlns=\"dw:user:vip\"><uid>"+uid+"</uid><key>"+escapeXml(key)+"</key><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow><version>1.5</version></query>";
        }
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }

    /**
     * 查询指定会员（dw:user:vip:query:only）
     * @param uvid  会员标识
     * @param uid   用户id
     */
    public IQPacket getIQPacket(String uvid,int uid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = "<query xmlns=\"dw:user:vip:query:only\"><uvid>"+uvid+"</uvid><uid>"+uid+"</uid><version>1.5</version></query>";
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }

    /**
     * Ampersands are replaced before the other characters, so input Tom's "A&B" comes out as
     * Tom&apos;s &quot;A&amp;B&quot;.
     */
    private static String escapeXml(String value) {
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
