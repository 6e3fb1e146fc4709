/*
 * Queues an IQ set reporting one usage record, such as one built by SystemUtil.getUserStats, with
 * the time it was counted; the reply goes by packet ID to the callback.
 */
package com.prilaria.zkungfu.xmpp;

import com.dragonwalker.openfire.model.UserStats;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 使用统计(dw:user:stats)
 */
public class StatisticsXMPPClient extends XMPPClient {

	/**
	 * @param time 统计时间 yyyy-MM-dd HH:mm:ss
	 */
	public StatisticsXMPPClient(UserStats userStats, String time, XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(userStats, time);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(UserStats userStats, String time) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:stats\">");
		// The body is UserStats.toString appended unescaped, so that method has to produce the
		// child elements; a null userStats throws here.
		xml.append(userStats.toString());
		// A null time is sent as an empty element.
		appendXML(xml, "time", StringUtils.escapeForXML(SystemUtil.isStrNull(time)));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
