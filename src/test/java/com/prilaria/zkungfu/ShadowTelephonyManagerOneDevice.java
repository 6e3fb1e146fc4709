/*
 * Gives every TelephonyManager the device id of the application's own instance, so pages with
 * their own contexts read the same id.
 */
package com.prilaria.zkungfu;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * As on a phone, every TelephonyManager gives the one device's id. Robolectric keeps the id per
 * instance, and a page the main tabs start (LocalActivityManager) gets a context, and so a
 * TelephonyManager, of its own, which would read no id.
 */
@Implements(TelephonyManager.class)
public class ShadowTelephonyManagerOneDevice extends ShadowTelephonyManager {

	@Implementation
	@Override
	protected String getDeviceId() {
		// The application's TelephonyManager is the instance that holds the id.
		TelephonyManager device = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		ShadowTelephonyManagerOneDevice shadow = Shadow.extract(device);
		// On the application's own instance super returns the stored id; any other instance asks
		// that one, which answers from super, so the call goes only one level deep.
		return shadow == this ? super.getDeviceId() : shadow.getDeviceId();
	}
}
