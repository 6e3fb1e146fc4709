/*
 * Queues an IQ set that deletes one server record, naming its kind in type and its key in id; the
 * reply is routed back by packet ID to the handler, which the constructor allows to be null.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 删除服务器上的数据(dw:data:del)
 */
public class DataDelXMPPClient extends XMPPClient {

	/**
	 * @param id   数据主键
	 * @param type 数据类型："UserVip"(uvid)、"DeleteUserPrize"(upid)、"DeleteUserUploadVip"(upvid)、"DeleteRecommend"(rid)
	 * @param callBackHandler 可以为null，不需要回复
	 */
	public DataDelXMPPClient(int id, String type, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(id, type);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int id, String type) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:data:del\">");
		// type is escaped because it is free text, while id is an int and needs no escaping.
		appendXML(xml, "type", StringUtils.escapeForXML(type));
		appendXML(xml, "id", String.valueOf(id));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
