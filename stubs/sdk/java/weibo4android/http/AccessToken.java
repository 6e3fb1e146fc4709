// Stand-in for the Sina weibo4android SDK, not the vendor's code: only what the app calls.
package weibo4android.http;

/**
 * An xAuth access token and the Weibo user it belongs to.
 */
public class AccessToken {

	private String token;

	private long userId;

	public AccessToken(String token, long userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public long getUserId() {
		return userId;
	}
}
