/*
 * Builds one screen from two layouts as a vertical LinearLayout for setContentView: a header on
 * top and the content below.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 标题头帮助类：把标题布局放在内容布局上面，组成一个界面。
 */
public class HeaderActivity {

	/**
	 * Returns a vertical layout with the header on top and the content filling the rest, ready
	 * for setContentView.
	 */
	public static View title(Activity activity, int headerLayout, int contentLayout) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated against the layout but not attached, so the XML's layout attributes resolve as
		// LinearLayout ones; addView then attaches each view with explicit parameters.
		View header = inflater.inflate(headerLayout, layout, false);
		View content = inflater.inflate(contentLayout, layout, false);
		layout.addView(header, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content all the height the header leaves.
		layout.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		return layout;
	}
}
