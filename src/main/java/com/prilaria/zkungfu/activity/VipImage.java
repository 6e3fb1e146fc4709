/*
 * ImageView subclass built from a Context alone; its setImageBitmap override simply hands the
 * bitmap to ImageView.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class VipImage extends ImageView{

	public VipImage(Context context) {
		super(context);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	
}
