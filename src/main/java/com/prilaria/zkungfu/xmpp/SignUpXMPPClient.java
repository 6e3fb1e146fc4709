/*
 * Queues an in-band registration (jabber:iq:register) for a new account, addressed to the server
 * domain. Its registerHandle override first gets a new connection through getReConnection; if that
 * fails it logs, disconnects and returns false without running the base registerHandle.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 注册用户(jabber:iq:register)：登录之前用registerHandle()在新连接上发送
 */
public class SignUpXMPPClient extends XMPPClient {

	/**
	 * @param username 帐号
	 * @param name     昵称，空时服务器用帐号
	 * @param password 密码
	 * @param sex      性别，0为未设置
	 */
	public SignUpXMPPClient(String username, String name, String password, int sex, XMPPCallbackInterface callBackHandler) {
		Registration registration = getRegistration(username, name, password, sex);
		String packetID = getpacketID();
		registration.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(registration);
	}

	/**
	 * 注册总是在新的连接上发送：已登录连接上的注册请求，服务器会当作修改当前用户
	 */
	@Override
	public boolean registerHandle() {
		try {
			getReConnection();
		} catch (Exception e) {
			SystemUtil.Log(e);
			// disconnect clears the connection left by the failed attempt, so the next attempt
			// starts with a new one.
			disconnect();
			return false;
		}
		return super.registerHandle();
	}

	/**
	 * Registration writes the field values as they are, so they are escaped here.
	 */
	public Registration getRegistration(String username, String name, String password, int sex) {
		Registration registration = new Registration();
		registration.setType(IQ.Type.SET);
		// Addressed to the server domain, not to a user, since the server itself handles
		// registration.
		registration.setTo(DWConstants.DRAGONWALKER_DOMAIN);
		// LinkedHashMap keeps insertion order, so iterating the fields gives username, password,
		// name, sex.
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		attributes.put("username", StringUtils.escapeForXML(username));
		attributes.put("password", StringUtils.escapeForXML(password));
		// A null name is sent as an empty value.
		attributes.put("name", StringUtils.escapeForXML(name == null ? "" : name));
		attributes.put("sex", String.valueOf(sex));
		registration.setAttributes(attributes);
		return registration;
	}
}
