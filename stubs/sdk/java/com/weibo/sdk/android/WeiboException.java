// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), not the vendor's code: only
// what the app calls.
package com.weibo.sdk.android;

/**
 * A failed Weibo API call; the message holds the server's error text.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
