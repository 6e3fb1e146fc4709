/*
 * Builds and queues a SET request in the dw:user:binding namespace that applies for, confirms or
 * cancels a mail or mobile binding. The constructor passes its arguments to getIQPacket, tags the
 * packet with a new ID, registers the callback under that ID and queues it with addPacket.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 邮箱、手机绑定(dw:user:binding)
 */
public class UserBindingXMPPClient extends XMPPClient {

	/**
	 * @param type 1 申请绑定（服务器生成验证码，回复userBinding），3 取消绑定，5 确认手机验证码，6 确认邮箱验证码
	 * mail、mobile、code 为null时不发送
	 */
	public UserBindingXMPPClient(int uid, String mail, String mobile, String code, int type,
			XMPPCallbackInterface callBackHandler) {
		Packet iqPacket = getIQPacket(uid, mail, mobile, code, type);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(int uid, String mail, String mobile, String code, int type) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:binding\">");
		appendXML(xml, "uid", String.valueOf(uid));
		// Only null leaves an element out, while an empty string is still sent as an empty
		// element. Callers therefore drop unused fields by passing null, and uid and type are
		// always sent, in the order uid, mail, mobile, code, type.
		if (mail != null) {
			appendXML(xml, "mail", StringUtils.escapeForXML(mail));
		}
		if (mobile != null) {
			appendXML(xml, "mobile", StringUtils.escapeForXML(mobile));
		}
		if (code != null) {
			appendXML(xml, "code", StringUtils.escapeForXML(code));
		}
		appendXML(xml, "type", String.valueOf(type));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
