// Stand-in for the WeChat share library (com.weixin.api), not the vendor's code: only what the
// app calls. WeChat is never installed here, so a share always fails.
package com.weixin.api;

import android.content.Context;
import android.graphics.Bitmap;

public class SendToWX {

	private static SendToWX instance;

	private WXcallBackInterface callback;

	private SendToWX() {
	}

	public static synchronized SendToWX getInstance(Context context) {
		if (instance == null) {
			instance = new SendToWX();
		}
		return instance;
	}

	public void setCallback(WXcallBackInterface callback) {
		this.callback = callback;
	}

	public boolean isWXInstalled() {
		return false;
	}

	/**
	 * Shares a web page (url, thumbnail, title, description) to WeChat.
	 */
	public void sendURLToWX(String url, Bitmap thumb, String title, String description) {
		if (callback != null) {
			callback.onWXShareFaild();
		}
	}
}
