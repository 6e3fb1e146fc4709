/*
 * Turns any XMPP callback into an empty message with what 0 on this handler's thread, where
 * handleMessage does nothing beyond the base class.
 */
package com.prilaria.zkungfu.activity.handler;

import android.os.Handler;
import android.os.Message;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;

import org.jivesoftware.smack.packet.Packet;

public class AddUserFriendsHandler extends Handler implements
		XMPPCallbackInterface {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	@Override
	public void xmppCallback(Packet packet) {
		this.sendEmptyMessage(0);
	}
}
