package com.prilaria.zkungfu;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * As the platform does: an implicit service intent is refused only for apps that target
 * Lollipop or later; this app targets 19, where it is allowed (MainPageTabActivity starts
 * UpdateService by its action). Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowContextImplForTarget extends ShadowContextImpl {

	// an activity's receiver -> the one registered in its place
	private static final Map<BroadcastReceiver, BroadcastReceiver> handOns = new WeakHashMap<BroadcastReceiver, BroadcastReceiver>();

	@RealObject
	private Context realContext;

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}

	/**
	 * As the platform does: a receiver that an activity registers gets that activity in onReceive,
	 * where Robolectric hands it the sender's context. Only where activities have contexts of their
	 * own (-Drobolectric.createActivityContexts=true, which SignInTest sets): LoginActivity's QQ
	 * receiver passes its context on as the activity that the login finishes. The app's activities
	 * register their receivers with the app's broadcast permission.
	 */
	@Implementation
	@Override
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
		final Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
		if (receiver == null || !(outer instanceof Activity))
			return super.registerReceiver(receiver, filter, permission, scheduler);
		BroadcastReceiver handOn = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(outer, intent);
			}
		};
		handOns.put(receiver, handOn);
		return super.registerReceiver(handOn, filter, permission, scheduler);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver handOn = handOns.remove(receiver);
		super.unregisterReceiver(handOn != null ? handOn : receiver);
	}
}
