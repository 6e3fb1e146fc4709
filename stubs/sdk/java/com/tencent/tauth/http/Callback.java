// Stand-in for the Tencent Open API SDK (com.tencent.tauth), not the vendor's code: only what the
// app calls.
package com.tencent.tauth.http;

/**
 * Result of an asynchronous Tencent call.
 */
public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
