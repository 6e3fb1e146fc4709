/*
 * Fetches the current user's profile from the server and stores it as the local current user.
 * initUserInfo may show a progress dialog, then starts a UserProfileXMPPClient whose callback is a
 * UserInfoHandler. That handler receives the reply packet on its own thread, closes the dialog,
 * writes the user with CurrentUserDBHelper and then sends message 0 to the caller's handler.
 */
package com.prilaria.zkungfu.activity.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.UserProfileXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.UserProfilePacket;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Packet;

/**
 * 用户资料的同步：从服务器读取当前用户的资料（dw:user:profile），存为本地的当前用户
 */
public class UserInfoUtil {

	/**
	 * @param activity
	 * @param isShowDialog
	 *            读取期间是否显示进度框
	 * @param user
	 *            本地的当前用户，为null时不读取
	 * @param handler
	 *            读取并保存后收到一个空消息（what 0），可为null
	 */
	public static void initUserInfo(Activity activity, boolean isShowDialog, User user,
			Handler handler) {
		// Only the username is taken from the local user, and with no user there is nothing to ask
		// for.
		if (user == null) {
			return;
		}
		ProgressDialog proDialog = null;
		if (isShowDialog) {
			// Cancelable, so the user may close it; the request still completes and the profile is
			// still saved.
			proDialog = ProgressDialog.show(activity, activity.getString(R.string.loading),
					activity.getString(R.string.data_loading), true, true);
		}
		// The handler keeps the application context for the database rather than the activity.
		UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(
				user.getUsername(), new UserInfoHandler(activity.getApplicationContext(),
						proDialog, handler), 1);
		// Without a connection the stored user stays as it is.
		if (!userProfileXMPPClient.handle(activity) && proDialog != null) {
			// No callback will come when handle returns false, so the dialog is closed here.
			proDialog.dismiss();
		}
	}

	/**
	 * Created on the caller's thread, which then saves the reply and tells the caller's handler.
	 */
	static class UserInfoHandler extends Handler implements XMPPCallbackInterface {
		Context context;
		ProgressDialog proDialog;
		Handler handler;

		UserInfoHandler(Context context, ProgressDialog proDialog, Handler handler) {
			this.context = context;
			this.proDialog = proDialog;
			this.handler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Gets back the packet that xmppCallback put in.
			Object packet = msg.getData().getSerializable("data");
			// A packet that is not a profile, or a profile without a user, saves nothing and
			// leaves the caller's handler unsignalled; the dialog still closes.
			if (packet instanceof UserProfilePacket && ((UserProfilePacket) packet).getUser() != null) {
				CurrentUserDBHelper currentUserDBHelper = new CurrentUserDBHelper(context,
						DWConstants.CURRENT_USER, null, DWConstants.SQLLite_VERSION);
				currentUserDBHelper.updateCurrentUser(((UserProfilePacket) packet).getUser());
				if (handler != null) {
					// Sent only after the save, so the receiver reads the updated user.
					handler.sendEmptyMessage(0);
				}
			}
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// Carries the packet through a Bundle to the handler's thread; the cast expects every
			// packet given here to be Serializable.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
}
