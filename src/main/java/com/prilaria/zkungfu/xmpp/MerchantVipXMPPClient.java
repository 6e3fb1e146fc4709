/*
 * Requests a page of member-privilege listings under dw:merchant:vip. The constructor sets the
 * paging bounds, builds the query, attaches a base-issued id, registers the callback under that id
 * and queues the packet. getIQPacket picks one of four query shapes, depending on whether a search
 * key was given and whether the city code is nonzero. dcid is always 1, and uid, cid, version and
 * the paging bounds are always present.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 
 * 描述:会员特权通用标签dw:merchant:vip
 */
public class MerchantVipXMPPClient extends XMPPClient{

	public MerchantVipXMPPClient(int uid,int startRow,int maxRow,String version,String cid,int citycode,String key,XMPPCallbackInterface callBackHandler){
        super.setStartRow(startRow);
        super.setMaxRow(maxRow);
        // The arguments reach getIQPacket in a different order (uid, version, citycode, key, cid)
        // than this constructor takes them, so reordering parameters on either side must keep the
        // two in step.
        Packet iqPacket = getIQPacket(uid, version,citycode,key,cid);
        String packetID = super.getpacketID();
        iqPacket.setPacketID(packetID);
        addCallbackHandler(packetID,callBackHandler);
        super.addPacket(iqPacket);
    }
 

    public IQPacket getIQPacket(int uid,String version,int citycode,String key,String cid) {
        IQPacket iqPacket = new IQPacket();
        iqPacket.setType(IQ.Type.GET);
        String childXML = null; 
    	// A key that is null or "" omits searchkey, and citycode 0 omits citycode. For example,
    	// key "tea" with citycode 0 gives a searchkey element but no citycode element.
    	if (key == null || "".equals(key)) {
			//未输入关键字
			if (citycode != 0) {
				//有城市代码
				childXML = "<query xmlns=\"dw:merchant:vip\"><dcid>1</dcid><uid>"+uid+"</uid><cid>"+cid+"</cid><version>"+version+"</version><citycode>"+citycode+"</citycode><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
			}else {
				//没有输入城市代码
				childXML = "<query xmlns=\"dw:merchant:vip\"><dcid>1</dcid><uid>"+uid+"</uid><cid>"+cid+"</cid><version>"+version+"</version><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";
			}
		}else {
			//输入了关键字
			if (citycode != 0) {
				//有城市代码
				childXML = "<query xmlns=\"dw:merchant:vip\"><dcid>1</dcid><uid>"+uid+"</uid><cid>"+cid+"</cid><searchkey>"+escapeXml(key)+"</searchkey><version>"+version+"</version><citycode>"+citycode+"</citycode><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";	
			}else {
				//没有输入城市代码
				childXML = "<query xmlns=\"dw:merchant:vip\"><dcid>1</dcid><uid>"+uid+"</uid><cid>"+cid+"</cid><searchkey>"+escapeXml(key)+"</searchkey><version>"+version+"</version><startRow>"+super.getStartRow()+"</startRow><endRow>"+super.getMaxRow()+"</endRow></query>";	
			}
		}
        iqPacket.setChildElementXML(childXML);
        return iqPacket;
    }

    /**
     * String.valueOf turns null into "null". The ampersand is replaced first so the entities added
     * afterwards are not escaped again, and "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(String value) {
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
