// Stand-in for the Tencent Open API SDK (com.tencent.tauth), not the vendor's code: only what the
// app calls. The vendor's button art is not here: a plain QQ-blue block with the word QQ stands for it.
package com.tencent.tauth;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class TencentOpenRes {

	/**
	 * The "sign in with QQ" button image.
	 */
	public static Drawable getBigLoginBtn(AssetManager assets) {
		// The assets argument goes unused in this stub, whereas the real SDK loads its button
		// image from them.
		GradientDrawable drawable = new GradientDrawable() {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				Rect b = getBounds();
				Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);
				word.setColor(Color.WHITE);
				word.setTextSize(b.height() / 2f);
				word.setTextAlign(Paint.Align.CENTER);
				canvas.drawText("QQ", b.exactCenterX(), b.exactCenterY() - (word.ascent() + word.descent()) / 2, word);
			}
		};
		drawable.setColor(0xFF12B7F5);
		drawable.setCornerRadius(6);
		drawable.setSize(180, 48);
		return drawable;
	}
}
