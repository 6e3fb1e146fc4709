/*
 * Reacts to the server's reply to a registration request. xmppCallback maps the packet to a string
 * code stored under "data" and posts it. The code is "replay" for an AndroidIQPacket that did not
 * succeed, and otherwise "secussce" or "fail", depending on whether the packet carries an
 * XMPPError. handleMessage then shows toasts, returns to LoginActivity or starts a login with the
 * same name and password, depending on the code and on type.
 */
package com.prilaria.zkungfu.activity.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.xmpp.LoginXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class RegisterHandler extends Handler implements XMPPCallbackInterface {

	/**
	 * Once an unsuccessful AndroidIQPacket is seen this stays false for the life of the handler,
	 * so later callbacks on the same instance post nothing.
	 */
	boolean isReply = true;
	Context registerActivity;
	ProgressDialog proDialog;
	String secussful;
	String register_fail;
	Integer type;
	String name;
	String password;

	public RegisterHandler(Context registerActivity, ProgressDialog proDialog,
			String secussful, String register_fail, Integer type, String name,
			String password) {
		this.registerActivity = registerActivity;
		this.proDialog = proDialog;
		this.secussful = secussful;
		this.register_fail = register_fail;
		this.type = type;
		this.name = name;
		this.password = password;
	}

	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		String result = (String) msg.getData().getString("data");
		// Set to 1 for every reply, whichever branch runs below.
		DWConstantVariable.logintype = 1;
		if ("replay".equals(result)) {
			Toast.makeText(registerActivity, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT)
					.show();
			// With type 0 a timeout sends the user back to LoginActivity and finishes the current
			// screen, which requires the Context to be an Activity.
			if (type == 0) {
				Intent intent = new Intent();
				intent.setClass(registerActivity, LoginActivity.class);
				registerActivity.startActivity(intent);
				((Activity) registerActivity).finish();
			}
		} else if ("secussce".equals(result)) {
			// 创建xmppclient
			LoginXMPPClient login = new LoginXMPPClient(name, password, 1,
					proDialog, registerActivity);
			login.startLoginThread();
			// 注册成功
			if (type == 1) {
				Toast.makeText(registerActivity, secussful, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// 注册失败
			if (type == 1) {
				// The dialog may be null here; on the success path it is handed to LoginXMPPClient
				// instead of being dismissed.
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(registerActivity, register_fail,
						Toast.LENGTH_SHORT).show();
			} else if (type == 0) {
				// With type 0 a failed registration still leads to a login attempt with the same
				// name and password, just as on success.
				LoginXMPPClient login = new LoginXMPPClient(name, password, 1,
						proDialog, registerActivity);
				login.startLoginThread();
			}
		}
	}

	@Override
	public void xmppCallback(Packet packet) {
		Message msg = new Message();
		Bundle data = new Bundle();
		try {
			// A packet that is not an AndroidIQPacket throws here; the catch only prints the
			// trace, and the error check below decides the result.
			AndroidIQPacket iq = (AndroidIQPacket) packet;
			if (iq.isSucceed() == false) {
				data.putString("data", "replay");
				msg.setData(data);
				this.sendMessage(msg);
				isReply = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Skipped once "replay" has been posted, so one callback posts at most one message.
		if (isReply == true) {
			XMPPError error = packet.getError();
			if (error == null) {
				data.putString("data", "secussce");
			} else {
				data.putString("data", "fail");
			}
			msg.setData(data);
			this.sendMessage(msg);
		}

	}
}
