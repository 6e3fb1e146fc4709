/*
 * Keeps bitmaps through soft references in a static map keyed by insertion time in milliseconds.
 * The first add starts a repeating timer that recycles and drops old entries, and both the adding
 * code and the timer task lock on the map.
 */
package com.prilaria.zkungfu.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class BitMapListUtil {

	private static WeakHashMap<Long, SoftReference<Bitmap>> imageCache = new WeakHashMap<Long, SoftReference<Bitmap>>();
	
	private static boolean isReply=true;

	public static void addBitMapList(Bitmap bmp) {
		if (isReply) {
			replyTimeout();
		}
		synchronized (imageCache) {
			// Bitmaps added in the same millisecond share a key, so the later one replaces the
			// earlier.
			imageCache.put(System.currentTimeMillis(),
					new SoftReference<Bitmap>(bmp));
		}
	}

	// Every 20 seconds, recycles and drops bitmaps cached for longer than 20 seconds
	public static void replyTimeout() {
		isReply = false;
		Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				synchronized (imageCache) {
				try {
					Long startTime;
					Long endTime = System.currentTimeMillis();
					if (imageCache != null && imageCache.size() > 0) {
						Iterator<Long> iter = imageCache.keySet()
								.iterator();
						while (iter.hasNext()) {
							startTime = iter.next();
							// Ticks fall 20 s and 40 s after the timer starts, and so on; a bitmap
							// added 5 s after the start is 15 s old at the first tick and is
							// removed at the second.
							if (endTime - startTime > 20 * 1000) {
								SoftReference<Bitmap> referenceBm = imageCache
										.get(startTime);
								if (referenceBm != null
										&& referenceBm.get() != null
										&& !referenceBm.get().isRecycled()) {
									referenceBm.get().recycle();
									imageCache.put(startTime, null);
								}
								iter.remove();
								imageCache.remove(startTime);
							}
						}
					} else {
						return;
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
				}
			}
		}, 20 * 1000, 20 * 1000);
	}
}
