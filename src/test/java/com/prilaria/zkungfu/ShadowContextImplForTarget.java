package com.prilaria.zkungfu;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As the platform does: an implicit service intent is refused only for apps that target
 * Lollipop or later; this app targets 19, where it is allowed (MainPageTabActivity starts
 * UpdateService by its action). Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowContextImplForTarget extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
