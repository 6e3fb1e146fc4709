// Stand-in for the Tencent Open API SDK (com.tencent.tauth), not the vendor's code: only what the
// app calls. The vendor's button art is not here: a plain QQ-blue block stands for it.
package com.tencent.tauth;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class TencentOpenRes {

	/**
	 * The "sign in with QQ" button image.
	 */
	public static Drawable getBigLoginBtn(AssetManager assets) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFF12B7F5);
		drawable.setCornerRadius(6);
		drawable.setSize(180, 48);
		return drawable;
	}
}
