// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), not the vendor's code: only
// what the app calls.
package com.weibo.sdk.android;

/**
 * An OAuth 2 access token and its lifetime in seconds, as text.
 */
public class Oauth2AccessToken {

	private String token;

	private String expiresIn;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		// Stored and never read here; the real SDK turns it into an absolute expiry time.
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}
}
