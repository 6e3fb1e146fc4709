/*
 * Turns each fling into one arrow-key step, so a swipe moves exactly one card however fast it is.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 卡片画廊：每次滑动只翻过一张卡，不会一下甩过好几张。
 */
public class VipGallery extends Gallery {

	public VipGallery(Context context) {
		super(context);
	}

	public VipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// A fling to the left shows the next card, as a right key press would.
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// Velocity is ignored, and returning true stops Gallery's own fling scroll. For the arrow
		// keys, Gallery's onKeyDown moves one item without reading the event, so passing null is
		// enough.
		onKeyDown(keyCode, null);
		return true;
	}
}
