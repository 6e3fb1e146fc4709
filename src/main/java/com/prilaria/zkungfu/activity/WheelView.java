/*
 * A bare View with only the constructor that layout inflation uses, so it can be declared in XML;
 * it draws and handles nothing itself.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel that OnWheelChangedListener, OnWheelClickedListener and OnWheelScrollListener report
 * on. They only pass it along and call nothing on it.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
