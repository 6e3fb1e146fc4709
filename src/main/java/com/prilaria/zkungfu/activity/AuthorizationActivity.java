/*
 * Passes straight through to the TAuthView authorization page with the app id, the comma-separated
 * permission list in SCOPE and the callback address, then closes itself.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilaria.zkungfu.util.DWConstants;
import com.tencent.tauth.TAuthView;

/**
 * QQ授权：登录页选了QQ(ConfigUtil.initQqData)后打开，交给腾讯的授权页(TAuthView)。
 * 授权结果由授权页用"com.tencent.auth.BROWSER"广播带回access_token，登录页接着注册和登录
 */
public class AuthorizationActivity extends Activity {

	private static final String SCOPE = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id", DWConstants.mAppid);
		intent.putExtra("scope", SCOPE);
		intent.putExtra("target", "_self");
		intent.putExtra("callback", DWConstants.CALLBACK);
		startActivity(intent);
		// Finishing at once keeps this blank screen off the back stack, so leaving the
		// authorization page does not return here.
		finish();
	}
}
