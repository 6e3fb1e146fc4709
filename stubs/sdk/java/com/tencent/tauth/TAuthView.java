// Stand-in for the Tencent Open API SDK (com.tencent.tauth), not the vendor's code: only what the
// app calls. The vendor's sign-in page is a web view; this one signs in at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The QQ sign-in page, started with the extras client_id, scope, target and callback. It ends by
 * broadcasting "com.tencent.auth.BROWSER" with the access_token, which the app's receivers take
 * on, and finishes. The token is derived from client_id.
 */
public class TAuthView extends Activity {

	public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only client_id is read here, while the SDK's page also uses scope, target and callback.
		String clientId = getIntent().getStringExtra("client_id");
		Intent intent = new Intent(AUTH_BROADCAST);
		intent.putExtra("access_token", "standin-" + clientId);
		sendBroadcast(intent);
		finish();
	}
}
