/*
 * Lets the user share a merchant offer through three social SDKs or forward it to an in-app roster
 * screen. onCreate reads the offer details from string extras into fields that every share path
 * uses to build its text. The Weibo and Tencent paths first look for a token saved in
 * SharedPreferences. When none is saved, they start an authorization step whose result, a Handler
 * message or a broadcast, re-enters the same share method. Weibo results and Tencent success end
 * in uploadEndHandler, while WeChat reports through the WXcallBackInterface callbacks, and each
 * success builds a ShareHandler with the same arguments.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.util.ShareHandler;
import com.prilaria.zkungfu.activity.util.SinaWeibo;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weixin.api.SendToWX;
import com.weixin.api.WXcallBackInterface;

import java.io.File;
import java.io.IOException;

public class PartakeActivity extends Activity implements WXcallBackInterface {
	Button weiXin, sina, tx, msm;
	CurrentUserDBHelper currentUserDBHelper;
	TextView title;
	Context ctx;
	ShareHandler shareHandler;
	/**
	 * The fields from ismsg down to merchantName mirror intent extras with the same keys. Each
	 * stays null when the activity starts without extras or without that key, and a null
	 * merchantName is then concatenated as "null" into the share texts.
	 */
	String ismsg;
	String uid;
	String upid;
	String udid;
	String uvid;
	String share;
	String mcid;
	String touid;
	String url;
	String type;
	String isprise;
	/**
	 * Holds the last cache-file path worked out for the offer image; the Weibo and WeChat paths
	 * share it and overwrite it on each attempt.
	 */
	File cacheDir = null;
	String latitude;
	String longitude;
	String endtime;
	String merchantinfo;
	String merchantName;
	/**
	 * Set up in onCreate with this activity as its callback, so WeChat results arrive in
	 * onWXShareSuccess and onWXShareFaild.
	 */
	SendToWX WX_send;
	String password;
	String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partake);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ismsg = extras.getString("ismsg");
			uid = extras.getString("uid");
			upid = extras.getString("upid");
			udid = extras.getString("udid");
			uvid = extras.getString("uvid");
			touid = extras.getString("touid");
			share = extras.getString("share");
			url = extras.getString("url");
			type = extras.getString("type");
			isprise = extras.getString("isprise");
			latitude = extras.getString("latitude");
			longitude = extras.getString("longitude");
			endtime = extras.getString("endtime");
			merchantinfo = extras.getString("merchantinfo");
			merchantName = extras.getString("merchantName");
		}
		mActivity = new LoginActivity();
		ctx = this;
		// Used only by the SMS button, to pass on the current user name.
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLLite_VERSION);
		title = (TextView) findViewById(R.id.partake_title);
		title.setText(R.string.recommend);
		weiXin = (Button) findViewById(R.id.partake_weixin);
		sina = (Button) findViewById(R.id.partake_sina);
		tx = (Button) findViewById(R.id.partake_tx);
		msm = (Button) findViewById(R.id.partake_msm);
		tx.setOnClickListener(txBtn);
		msm.setOnClickListener(msmBtn);
		weiXin.setOnClickListener(weixinBtn);
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sinaWeibo preferences hold token and expires_in; the literal "none" means no
				// token has been saved.
				SharedPreferences settings = getSharedPreferences("sinaWeibo", 0);
				String token = settings.getString("token", "none");
				String expires_in = settings.getString("expires_in", "none");
				if (settings.getString("token", "none").equals("none")) {
					try {
						// The instance is not kept; its constructor receives succeedHandler, whose
						// message 1 starts the upload once a token has been stored.
						SinaWeibo sinaWeibo = new SinaWeibo(PartakeActivity.this, succeedHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sina(token, expires_in);
				}
			}
		});
		// 初始化广播
		registerIntentReceivers();
		WX_send = SendToWX.getInstance(this);
		WX_send.setCallback(this);
	}

	/**
	 * 分享到微信 分享URL
	 * */

	private String ShareURL(String getshareweibo, String get_upid) {
		String return_URL;
		// Builds the link for the WeChat share: code "0" gives WEIXIN_DISCOUNT plus upid, "3"
		// gives WEIXIN_VIP plus upid, and any other code, including null, falls back to the
		// about-us URL.
		if ("0".equals(getshareweibo)) {
			return_URL = DWConstants.WEIXIN_DISCOUNT + get_upid;
		} else if ("3".equals(getshareweibo)) {
			return_URL = DWConstants.WEIXIN_VIP + get_upid;
		} else {
			return_URL = getString(R.string.abooutus_url);
		}
		return return_URL;
	}

	/**
	 * Posts the share text to Weibo, with the cached offer image when one is found; every outcome
	 * ends as a message to uploadEndHandler.
	 */
	private void sina(String token, String expires_in) {
		// The token is kept in the static DWConstantVariable.accessToken as well as used for this
		// request.
		DWConstantVariable.accessToken = new Oauth2AccessToken(token, expires_in);
		StatusesAPI sd = new StatusesAPI(DWConstantVariable.accessToken);
		String text = sinaWeibo();
		try {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The image path mirrors the part of url after "/static/", so
					// ".../static/a/b.jpg" becomes .dwcache/a/b.jpg under external storage. When
					// the marker is missing, index 1 throws and the catch below builds the other
					// path.
					cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/" + url.split("/static/")[1]);
				}
			} catch (Exception e) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/ddmap/"
						+ url.substring(url.lastIndexOf(url.split("/")[3], url.length()), url.length()));
			}
			// A missing file, like any exception above, goes to the outer catch, which posts the
			// text alone.
			if (!cacheDir.exists()) {
				throw new IOException("image not cached");
			}
			sd.upload(text, cacheDir.toString(), null, null, new RequestListener() {
				@Override
				public void onIOException(IOException arg0) {
					uploadEndHandler.sendEmptyMessage(0);
				}

				@Override
				public void onError(WeiboException arg0) {
					// Weibo error 20019 is found inside the exception message and gets its own
					// code, so uploadEndHandler can show a separate toast; all other errors map to
					// 0. A match counts only when the text does not start at index 0.
					if (arg0.getMessage().indexOf("\"error_code\":20019") > 0) {
						uploadEndHandler.sendEmptyMessage(20019);
					} else {
						uploadEndHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onComplete(String arg0) {
					uploadEndHandler.sendEmptyMessage(1);
				}
			});
		} catch (Exception e2) {
			// No usable image: post text only
			e2.printStackTrace();
			sd.update(text, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException arg0) {
					uploadEndHandler.sendEmptyMessage(0);
				}

				@Override
				public void onError(WeiboException arg0) {
					uploadEndHandler.sendEmptyMessage(0);
				}

				@Override
				public void onComplete(String arg0) {
					uploadEndHandler.sendEmptyMessage(1);
				}
			});
		}
	}

	/**
	 * Builds the Weibo status text: the offer prefix, the merchant name in brackets, the
	 * share-type note, merchantinfo when present, the login string and the about-us URL.
	 */
	private String sinaWeibo() {
		String sinaWeibo;
		if (merchantinfo == null) {
			sinaWeibo = getString(R.string.weibo_use_discount) + "[" + merchantName + "]" + shareWeiBo(share)
					+ getString(R.string.weibo_login) + getString(R.string.abooutus_url);
		} else {
			sinaWeibo = getString(R.string.weibo_use_discount) + "[" + merchantName + "]" + shareWeiBo(share)
					+ merchantinfo + getString(R.string.weibo_login) + getString(R.string.abooutus_url);
		}
		return sinaWeibo;
	}

	/**
	 * Maps the share code to a note string: "3" gives VIP, "4" special and "6" merchant pay, while
	 * "0", null and any unknown code give the discount note.
	 */
	private String shareWeiBo(String share) {
		String shareNote;
		if ("0".equals(share)) {
			shareNote = getString(R.string.weibo_discount);
		} else if ("3".equals(share)) {
			shareNote = getString(R.string.weibo_vip);
		} else if ("4".equals(share)) {
			shareNote = getString(R.string.weibo_special);
		} else if ("6".equals(share)) {
			shareNote = getString(R.string.weibo_merchant_pay);
		} else {
			shareNote = getString(R.string.weibo_discount);
		}
		return shareNote;
	}

	/**
	 * Without WeChat installed only a toast is shown. The description matches the Weibo text but
	 * leaves out the about-us URL, because the link is sent separately from ShareURL.
	 */
	View.OnClickListener weixinBtn = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!WX_send.isWXInstalled()) {
				Toast.makeText(PartakeActivity.this, PartakeActivity.this.getString(R.string.wx_no_Installed),
						Toast.LENGTH_SHORT).show();
			} else {
				String title = merchantName;
				String description;
				if (merchantinfo == null) {
					description = getString(R.string.weibo_use_discount) + "[" + merchantName + "]"
							+ shareWeiBo(share) + getString(R.string.weibo_login);
				} else {
					description = getString(R.string.weibo_use_discount) + "[" + merchantName + "]"
							+ shareWeiBo(share) + merchantinfo + getString(R.string.weibo_login);
				}
				description.trim();
				Bitmap bitmap = null;
				// bitmap stays null when storage is not mounted or the cached file is absent, and
				// null is then passed to sendURLToWX.
				try {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						cacheDir = new File(Environment.getExternalStorageDirectory(),
								".dwcache/" + url.split("/static/")[1]);
						if (cacheDir.exists()) {
							bitmap = BitmapFactory.decodeFile(cacheDir.toString());
						}
					}
				} catch (Exception e) {
					// Reached only when the first path cannot be built, for example when url has
					// no "/static/" or is null; it uses the same ddmap rule as the Weibo path.
					try {
						cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/ddmap/"
								+ url.substring(url.lastIndexOf(url.split("/")[3], url.length()), url.length()));
						if (cacheDir.exists()) {
							bitmap = BitmapFactory.decodeFile(cacheDir.toString());
						}
					} catch (Exception e2) {
						// The app icon is used only when both path computations throw, not when a
						// computed file simply does not exist.
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					}
				}
				WX_send.sendURLToWX(ShareURL(share, upid), bitmap, title, description);
			}
		}
	};
	View.OnClickListener txBtn = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Each click runs on a new thread, which reads preferences and then either starts
			// authorization or posts the share.
			UpdateStatusQQ mUpdateStatus = new UpdateStatusQQ();
			mUpdateStatus.start();
		}
	};

	/** 广播接收器 */
	private AuthReceiver receiver;

	class UpdateStatusQQ extends Thread {

		@Override
		public void run() {
			SharedPreferences sp = ctx.getSharedPreferences("qqweibo", Context.MODE_PRIVATE);
			// The qqweibo preferences hold mAccessToken and mOpenId, written by AuthReceiver;
			// "none" means no token yet, so the authorization screen opens instead of a share.
			if (sp.getString("mAccessToken", "none").equals("none")) {
				auth("YOUR_QQ_APP_ID", "_self");
			} else {
				qqWeibo(sp.getString("mAccessToken", "none"), sp.getString("mOpenId", "none"));
			}
		}
	}

	/**
	 * Receives the token broadcast from the authorization screen and resolves the matching OpenID.
	 * It saves both to the qqweibo preferences and then shares, so a later click can skip
	 * authorization.
	 */
	public class AuthReceiver extends BroadcastReceiver {
		public String mAccessToken;
		public String mOpenId;

		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra("access_token");
			// Broadcasts without an access_token extra are ignored. The OpenID lookup is
			// asynchronous, and its success is moved to the UI thread before the preferences are
			// written and qqWeibo is called.
			if (token != null) {
				mAccessToken = token;
				/** 执行异步接口 */
				TencentOpenAPI.openid(token, new Callback() {
					@Override
					public void onSuccess(final Object obj) {
						PartakeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mOpenId = ((OpenId) obj).getOpenId();
								SharedPreferences sp = ctx.getSharedPreferences("qqweibo", Context.MODE_PRIVATE);
								Editor ed = sp.edit();
								ed.putString("mAccessToken", mAccessToken);
								ed.putString("mOpenId", mOpenId);
								ed.commit();
								qqWeibo(mAccessToken, mOpenId);
							}
						});
					}

					@Override
					public void onFail(int ret, String msg) {
						PartakeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {

							}
						});

					}
				});
			}
		}
	}

	/**
	 * Opens the Tencent authorization view with the client id, the requested scope list and the
	 * callback address; the token comes back only through AuthReceiver.
	 */
	private void auth(String authKey, String target) {
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id", authKey);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", "tencentauth://auth.qq.com");
		startActivity(intent);
	}

	/**
	 * Handed to SinaWeibo in the Weibo click handler. On what == 1 it re-reads the saved token and
	 * retries the share; it does nothing for other codes or while the token is still "none".
	 */
	Handler succeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SharedPreferences settings = getSharedPreferences("sinaWeibo", 0);
				String token = settings.getString("token", "none");
				String expires_in = settings.getString("expires_in", "none");
				if (!settings.getString("token", "none").equals("none")) {
					sina(token, expires_in);
				}
			}
		}
	};

	View.OnClickListener msmBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// CLEAR_TOP brings back an existing UserRostersTabBarActivity in the task by clearing
			// the activities above it. The offer extras are passed on under the same keys, plus
			// the stored current user name.
			intent.setClass(PartakeActivity.this, UserRostersTabBarActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ismsg", ismsg);
			intent.putExtra("uid", uid);
			intent.putExtra("upid", upid);
			intent.putExtra("udid", udid);
			intent.putExtra("uvid", uvid);
			intent.putExtra("touid", touid);
			intent.putExtra("url", url);
			intent.putExtra("type", type);
			intent.putExtra("isprise", isprise);
			intent.putExtra("endtime", endtime);
			intent.putExtra("merchantinfo", merchantinfo);
			intent.putExtra("merchantName", merchantName);
			intent.putExtra("username", currentUserDBHelper.getCurrentUserName());
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is set in onCreate, and this call pairs with that registration.
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}

	/**
	 * Runs in onCreate before any click can start authorization, so the token broadcast always has
	 * a receiver. Only senders holding DWConstants.BROADCAST_PERMISSION can reach it.
	 */
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter, DWConstants.BROADCAST_PERMISSION, null);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * Comma-separated permission list sent as the scope extra in auth.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private LoginActivity mActivity;

	/**
	 * 腾讯微博分享
	 * */
	public void qqWeibo(String token, String openId) {
		// Shares through TencentOpenAPI.addShare, with the merchant name as title, the about-us
		// URL as link and the raw url field as images. The summary matches the Weibo text except
		// for a comma after merchantinfo.
		Bundle bundle = new Bundle();
		String comments = getString(R.string.weibo_login);
		String description;
		if (merchantinfo == null) {
			description = getString(R.string.weibo_use_discount) + "[" + merchantName + "]" + shareWeiBo(share)
					+ getString(R.string.weibo_login) + getString(R.string.abooutus_url);
		} else {
			description = getString(R.string.weibo_use_discount) + "[" + merchantName + "]" + shareWeiBo(share)
					+ merchantinfo + "," + getString(R.string.weibo_login) + getString(R.string.abooutus_url);
		}
		description.trim();
		comments.trim();
		String weibourl = url;
		bundle.putString("title", merchantName);
		bundle.putString("url", getString(R.string.abooutus_url));
		bundle.putString("comment", comments);
		bundle.putString("summary", description);
		bundle.putString("images", weibourl);
		bundle.putString("type", "4");
		// On success, message 1 goes to uploadEndHandler, the same path as a Weibo success; on
		// failure, the error code and message are shown directly as a toast.
		TencentOpenAPI.addShare(token, DWConstantVariable.mAppid, openId, bundle,
				new com.tencent.tauth.http.Callback() {
					public void onSuccess(Object data) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uploadEndHandler.sendEmptyMessage(1);
							}
						});
					}

					public void onFail(final int error, final String msg) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PartakeActivity.this, error + msg, 1).show();
							}
						});
					}
				});
	}

	/**
	 * Handles the end of every Weibo attempt and of a Tencent success. Code 1 shows success and
	 * creates a ShareHandler, 20019 shows its own notice, and every other code, including 0, shows
	 * the error toast.
	 */
	Handler uploadEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(PartakeActivity.this, PartakeActivity.this.getString(R.string.weibo_login_succeed), 2000)
						.show();
				// These arguments match onWXShareSuccess, so a success is recorded the same way
				// for each service; latitude and longitude go through SystemUtil.isStrNull first.
				shareHandler = ShareHandler.getInstance(getApplicationContext(), 2, share, merchantinfo, merchantName,
						SystemUtil.isStrNull(latitude), SystemUtil.isStrNull(longitude));
			} else if (msg.what == 20019) {
				Toast.makeText(PartakeActivity.this, PartakeActivity.this.getString(R.string.weibo_login_handsucceed_share),
						2000).show();
			} else {
				Toast.makeText(PartakeActivity.this, PartakeActivity.this.getString(R.string.weibo_login_error), 2000)
						.show();
			}
		}
	};

	@Override
	public void onWXShareSuccess() {
		// WeChat success makes the same ShareHandler call as message 1 in uploadEndHandler.
		shareHandler = ShareHandler.getInstance(getApplicationContext(), 2, share, merchantinfo, merchantName,
				SystemUtil.isStrNull(latitude), SystemUtil.isStrNull(longitude));
	}

	@Override
	public void onWXShareFaild() {

	}
}
