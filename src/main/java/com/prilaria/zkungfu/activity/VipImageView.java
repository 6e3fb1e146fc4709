/*
 * Image tile for the VIP gallery that fetches its picture lazily through VipAsyncImageLoader,
 * caching files in an external .dwcache directory or the app cache dir, and falls back to the
 * default_card drawable. getImageFromUrl loads only while no bitmap is held, and cleanCache
 * recycles and drops that bitmap, so the adapter can free a tile and have it reload on its next
 * getView. Drawing is clipped to rounded corners, and the tile switches between its fixed w×h size
 * and fill-parent.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;

public class VipImageView extends ImageView{
	Context context;
	
	int w;
	int h;
	private File cacheDir;
	private VipAsyncImageLoader imageLoader;
	Bitmap default_bmp = null;
	String url;
	ViewGroup.LayoutParams layoutParams;
	ViewGroup.LayoutParams fullLayoutParams;
	
	public VipImageView(Context context, String url, String userName, int w, int h) {
		super(context);
		this.w = w;
		this.h = h;
		this.setScaleType(getScaleType());
		makeDirs(context, ".dwcache/");
		this.context = context;
		imageLoader = new VipAsyncImageLoader(userName);
		this.url = url;
		layoutParams = new Gallery.LayoutParams(w, h);
		this.setLayoutParams(layoutParams);
		fullLayoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
	}
	
	/**
	 * default_bmp doubles as the loaded flag: it is null until a load and again after cleanCache.
	 */
	public void getImageFromUrl(){
		if(default_bmp == null){
			getUrlImage(url);
		}
	}
	
	public void setFullLayoutParams(){
		this.setLayoutParams(fullLayoutParams);
	}
	
	public void setSmallLayoutParams(){
		this.setLayoutParams(layoutParams);
	}
	
	
	
	private void makeDirs(Context context, String path) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), path);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}
	
	
	
	public void getUrlImage(String url) {

		// The callback can replace default_bmp when the loader reports a result.
		default_bmp = imageLoader.loadDrawable(url, VipImageView.this,
				new VipAsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap,
							ImageView imageView, String imageUrl) {
						default_bmp = imageBitmap;
						try{
							if (default_bmp != null && default_bmp.getWidth() > 0) {
								setImageBitmap(default_bmp);
							} else {
								// This branch stores the placeholder without calling
								// setImageBitmap, so the view keeps its current image.
								default_bmp = PicUtil.readBitMap(context, R.drawable.default_card);
							}
						}catch(Exception E){
							SystemUtil.Log(E);
							default_bmp = PicUtil.readBitMap(context, R.drawable.default_card);
							setImageBitmap(default_bmp);
						}
					}
				}, cacheDir.getAbsolutePath());
		if (default_bmp != null && !default_bmp.isRecycled()) {
			this.setImageBitmap(default_bmp);
		} else {
			default_bmp = PicUtil.readBitMap(context, R.drawable.default_card);
			this.setImageBitmap(default_bmp);
		}
	}
	
	public ScaleType getScaleType() {
	    return ScaleType.FIT_XY;
	}
		
	protected void onDraw(Canvas canvas) {
			Path clipPath = new Path();
			int w = this.getWidth();
			int h = this.getHeight();
			// Clips every draw to a rounded rectangle with 30-pixel corner radii over the current
			// size.
			clipPath.addRoundRect(new RectF(0, 0, w, h), 30, 30, Path.Direction.CW);
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
	}
	
	public void cleanCache(){
		setImageBitmap(null);
		// Recycling is skipped for an already recycled bitmap, and the field is nulled so
		// getImageFromUrl will reload.
		if(default_bmp != null && !default_bmp.isRecycled()){
			default_bmp.recycle();
			default_bmp = null;
		}
	}
}
