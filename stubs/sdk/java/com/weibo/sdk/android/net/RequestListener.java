// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), not the vendor's code: only
// what the app calls.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Result of an asynchronous Weibo API call.
 */
public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
