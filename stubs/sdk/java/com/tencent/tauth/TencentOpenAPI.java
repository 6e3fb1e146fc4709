// Stand-in for the Tencent Open API SDK (com.tencent.tauth), not the vendor's code: only what the
// app calls. No network: the open id is derived from the access token, and a share succeeds when
// it has a token and an open id.
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	/**
	 * The open id of the user the access token belongs to; the same token always gives the same id.
	 */
	public static void openid(String accessToken, Callback callback) {
		if (accessToken == null || accessToken.length() == 0) {
			callback.onFail(-1, "no access token");
			return;
		}
		callback.onSuccess(new OpenId(String.format("%08X", accessToken.hashCode())));
	}

	/**
	 * Shares bundle (title, url, comment, summary, images, type) to the user's QQ space.
	 */
	public static void addShare(String accessToken, String appId, String openId, Bundle bundle,
			Callback callback) {
		if (accessToken == null || openId == null) {
			callback.onFail(-1, "not authorized");
			return;
		}
		callback.onSuccess(bundle);
	}
}
