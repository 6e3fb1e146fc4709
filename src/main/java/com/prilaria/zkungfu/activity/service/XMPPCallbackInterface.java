/*
 * A one-method callback through which an XMPP client returns the packet that answers a request.
 */
package com.prilaria.zkungfu.activity.service;

import org.jivesoftware.smack.packet.Packet;

/**
 * 回调接口：XMPPClient按数据包ID把服务器的回复（或超时时succeed为false的AndroidIQPacket）交给它。
 * Called on the connection's listener thread or the timer's handler; implementations pass the
 * packet on to their own thread.
 */
public interface XMPPCallbackInterface {

	/**
	 * The implementations shown turn the packet into a Message for their own Handler instead of
	 * acting here.
	 */
	public void xmppCallback(Packet packet);
}
