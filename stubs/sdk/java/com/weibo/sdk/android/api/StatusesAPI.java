// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), not the vendor's code: only
// what the app calls. No network: a post with a token completes, and its reply echoes the text.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Posts a status (statuses/update, statuses/upload) for the token's user.
 */
public class StatusesAPI {

	private Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * A status with a picture; a picture file that is not there fails as an IO error.
	 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (!new File(file).exists()) {
			listener.onIOException(new FileNotFoundException(file));
			return;
		}
		update(content, lat, lon, listener);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		if (accessToken == null || accessToken.getToken() == null) {
			listener.onError(new WeiboException("{\"error_code\":21332,\"error\":\"invalid_access_token\"}"));
			return;
		}
		// This stub calls back on the caller's thread before returning, whereas the real SDK runs
		// the request on a background thread.
		listener.onComplete("{\"text\":\"" + content.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
	}
}
