// Stand-in for the Sina weibo4android SDK, not the vendor's code: only what the app calls.
package weibo4android;

/**
 * A failed Weibo call; getStatusCode() is the HTTP status (401: wrong account or password).
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
