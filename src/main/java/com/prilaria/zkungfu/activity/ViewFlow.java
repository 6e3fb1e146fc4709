/*
 * Behaves as a plain FrameLayout and overrides nothing. What it adds is the ViewSwitchListener
 * contract, whose onSwitched receives the newly shown view and its index in the flow.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row of views shown one at a time. A FlowIndicator is attached to it and told of its view
 * switches through ViewSwitchListener.
 */
public class ViewFlow extends FrameLayout {

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Told when the flow switches to another view.
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view the view now shown
		 * @param position its position in the flow
		 */
		public void onSwitched(View view, int position);
	}
}
