// Stand-in for the Sina weibo4android SDK, not the vendor's code: only what the app calls. No
// network: any non-empty account and password sign in, and the user id is derived from the
// account, so the same account always gets the same id.
package weibo4android;

import weibo4android.http.AccessToken;

public class Weibo {

	public Weibo() {
	}

	/**
	 * xAuth sign-in with a Weibo account and password (mode "client_auth").
	 */
	public AccessToken getXAuthAccessToken(String userId, String passWord, String mode)
			throws WeiboException {
		if (userId == null || userId.length() == 0 || passWord == null || passWord.length() == 0) {
			throw new WeiboException("username or password is empty", 401);
		}
		long uid = userId.hashCode() & 0xffffffffL;
		return new AccessToken("standin-" + Long.toHexString(uid), uid);
	}
}
