// Stand-in for the WeChat share library (com.weixin.api), not the vendor's code: only what the
// app calls.
package com.weixin.api;

/**
 * Result of a WeChat share ("Faild" is the library's spelling).
 */
public interface WXcallBackInterface {
	void onWXShareSuccess();

	void onWXShareFaild();
}
