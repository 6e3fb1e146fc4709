/*
 * Gives screens a best-known device location, preferring the stored GPS fix, then the network fix,
 * then the static value kept here.
 */
package com.prilaria.zkungfu.activity.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.prilaria.zkungfu.util.SystemUtil;

/**
 * 用户的位置：MessageService 定时刷新，各页面读取 location（还不知道时为null）
 */
public class GoogleMapUtil {

	public static Location location;

	/**
	 * 取最后已知的位置：先GPS，再网络定位；都没有时返回已有的 location
	 */
	public static Location getInitLocation(Context context) {
		Location lastLocation = null;
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// getLastKnownLocation returns a cached fix without requesting a new one, so the
			// result may be old.
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastLocation == null) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			// a provider that is missing or not permitted
			SystemUtil.Log(e);
		}
		// Null only when both providers had nothing and location was never set.
		return lastLocation != null ? lastLocation : location;
	}
}
