/*
 * Shows a title-less login dialog as soon as the object is built. A tap on its login button checks
 * the network and both fields, then asks the weibo4android client for an xAuth access token on a
 * background thread. On success, the uid, the token and an expiry of "0" go into the "sinaWeibo"
 * preferences and into DWConstantVariable's static fields. Back on the UI thread, the dialog then
 * closes and succeedHandler receives message 1. On a WeiboException the login button is enabled
 * again, and a toast tells a 401 rejection apart from other failures.
 */
package com.prilaria.zkungfu.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.SystemUtil;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

/**
 * 新浪微博授权：弹出新浪帐号、密码的对话框，用 xAuth 取得授权后把 uid、token 存入
 * SharedPreferences "sinaWeibo"，再给 succeedHandler 发消息 1（登录页用uid注册登录，分享页用token分享）
 */
public class SinaWeibo {

	Activity activity;
	Handler succeedHandler;
	Dialog dialog;
	EditText userEt;
	EditText pwdEt;

	public SinaWeibo(Activity activity, Handler succeedHandler) {
		this.activity = activity;
		this.succeedHandler = succeedHandler;
		// The key and secret are set as process-wide system properties before the dialog can be
		// used, so they are in place when the login thread builds its Weibo client with no
		// arguments.
		System.setProperty("weibo4j.oauth.consumerKey", "YOUR_SINA_APP_KEY");
		System.setProperty("weibo4j.oauth.consumerSecret", "YOUR_SINA_APP_SECRET");

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sian_page);
		userEt = (EditText) dialog.findViewById(R.id.sian_username_edit);
		pwdEt = (EditText) dialog.findViewById(R.id.sian_password_edit);
		((Button) dialog.findViewById(R.id.sian_btn_login)).setOnClickListener(loginClickListener);
		((Button) dialog.findViewById(R.id.sian_but_pwd)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Callers only construct the object; the dialog shows at once and needs no further call.
		dialog.show();
	}

	/**
	 * Field initialisers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to the login button.
	 */
	View.OnClickListener loginClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if (!SystemUtil.isHaveNet(activity)) {
				Toast.makeText(activity, activity.getString(R.string.sina_net_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// isStrNull turns a null Editable into "". The user name is trimmed, but the password
			// is kept exactly as typed, spaces included.
			final String userId = SystemUtil.isStrNull(userEt.getText()).trim();
			final String password = SystemUtil.isStrNull(pwdEt.getText());
			if ("".equals(userId)) {
				Toast.makeText(activity, activity.getString(R.string.sina_name_error), Toast.LENGTH_SHORT).show();
			} else if ("".equals(password)) {
				Toast.makeText(activity, activity.getString(R.string.sina_pas_error), Toast.LENGTH_SHORT).show();
			} else {
				// The xAuth request goes over the network, so it runs off the UI thread; what it shows comes back to it.
				v.setEnabled(false);
				// The button was disabled just before, so a second tap cannot start a parallel
				// request. Only the failure path turns it back on, because success dismisses the
				// dialog.
				new Thread() {
					public void run() {
						try {
							AccessToken accessToken = new Weibo().getXAuthAccessToken(userId, password, "client_auth");
							String uid = Long.toString(accessToken.getUserId());
							// An xAuth token carries no expiry; "0" means none to the sharing client.
							SharedPreferences.Editor editor = activity.getSharedPreferences("sinaWeibo", 0).edit();
							editor.putString("uid", uid);
							editor.putString("token", accessToken.getToken());
							editor.putString("expires_in", "0");
							// commit writes synchronously, so the values are stored before the
							// handler hears of success and reads them.
							editor.commit();
							DWConstantVariable.mAccessToken = accessToken.getToken();
							DWConstantVariable.mOpenId = uid;
							DWConstantVariable.weibotype = "sina";
							// Dialog and Handler work is posted back to the UI thread because this
							// code runs on the worker thread.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									succeedHandler.sendEmptyMessage(1);
								}
							});
						} catch (final WeiboException e) {
							SystemUtil.Log(e);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									v.setEnabled(true);
									// 401 means the server refused the account and password. Any
									// other status code gets the network-error text.
									if (e.getStatusCode() == 401) {
										Toast.makeText(activity, activity.getString(R.string.please_username_pwd_true), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(activity, activity.getString(R.string.sina_net_error), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				}.start();
			}
		}
	};
}
