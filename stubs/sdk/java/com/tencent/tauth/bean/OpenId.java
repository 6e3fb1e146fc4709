// Stand-in for the Tencent Open API SDK (com.tencent.tauth), not the vendor's code: only what the
// app calls.
package com.tencent.tauth.bean;

/**
 * The QQ user's open id, as TencentOpenAPI.openid hands it to its callback.
 */
public class OpenId {
	private String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
