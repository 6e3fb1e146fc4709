/*
 * Answers Robolectric's SDK-sandbox check for activity intents with no, so launches from
 * LocalActivityManager, as in the main tabs' pages, take the ordinary path.
 */
package com.prilaria.zkungfu;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager can't answer the SDK-sandbox question that a LocalActivityManager
 * launch (the main tabs' pages) asks; no intent of this app is a sandbox one.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
