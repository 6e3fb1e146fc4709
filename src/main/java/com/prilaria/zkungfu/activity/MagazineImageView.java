/*
 * An ImageView that shows one remote picture, fetched through VipAsyncImageLoader into a cache
 * directory chosen at construction, with a placeholder drawable until a bitmap arrives. The view's
 * tag holds the URL it currently stands for, and the callback checks against it so a reused view
 * only displays the image for its latest URL. cleanCache recycles the bitmap and clears
 * default_bmp, which lets getImageFromUrl load again.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;

public class MagazineImageView extends ImageView {
	/**
	 * Bitmap on display; null means nothing is loaded, the only state in which getImageFromUrl
	 * starts a load.
	 */
	public Bitmap default_bmp = null;
	String url;
	ViewGroup.LayoutParams layoutParams;
	ViewGroup.LayoutParams fullLayoutParams;
	private VipAsyncImageLoader imageLoader;
	private File cacheDir;
	Context context;
	int w, h;
	int defult_img = R.drawable.default_card;

	public MagazineImageView(Context context, String url, String userName,
			int w, int h, int defult_img) {
		super(context);

		this.w = w;
		this.h = h;
		makeDirs(context, ".dwcache/");// 创建目录
		this.context = context;
		imageLoader = new VipAsyncImageLoader(userName);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.url = url;
		layoutParams = new Gallery.LayoutParams(w, h);
		setLayoutParams(layoutParams);
		fullLayoutParams = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);
		this.defult_img = defult_img;
	}

	public void setUrl(String url) {

		this.url = url;
		this.setTag(url);
	}

	public void getImageFromUrl() {
		if (default_bmp == null) {
			getUrlImage(url);
		}

	}

	private VipAsyncImageLoader.ImageCallback callback = new VipAsyncImageLoader.ImageCallback() {

		public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
				String imageUrl) {

			default_bmp = imageBitmap;

			try {
				// A late result for a URL the view no longer carries fails the tag check and is
				// not shown; a null tag throws here and ends in the catch, which shows the
				// placeholder.
				if ((default_bmp != null)
						&& (default_bmp.getWidth() > 0)
						&& (MagazineImageView.this.getTag().equals(imageUrl))) {
					MagazineImageView.this.setImageBitmap(default_bmp);
				} else {
					default_bmp = PicUtil.readBitMap(context, defult_img);
				}

			} catch (Exception e) {
				SystemUtil.Log(e);
				default_bmp = PicUtil.readBitMap(context, defult_img);
				MagazineImageView.this.setImageBitmap(default_bmp);
			}
		}

	};

	public void setFullLayoutParams() {

		this.setLayoutParams(fullLayoutParams);
	}

	public void setSmallLayoutParams() {

		this.setLayoutParams(layoutParams);
	}

	private void makeDirs(Context context, String path) {

		// Uses .dwcache on external storage when it is mounted, otherwise the app's internal cache
		// directory.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// 检测SD卡是否可以被使用

			cacheDir = new File(Environment.getExternalStorageDirectory(), path);
		} else {// 不可以，放到系统中去
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

	}

	public void getUrlImage(String url) {
		setTag(url);
		default_bmp = imageLoader.loadDrawable(url, MagazineImageView.this,
				callback, cacheDir.getAbsolutePath());
		// A bitmap returned directly is shown at once; otherwise the placeholder stays until the
		// callback delivers one.
		if ((default_bmp != null) && !default_bmp.isRecycled()) {
			setImageBitmap(default_bmp);
		} else {
			default_bmp = PicUtil.readBitMap(context, defult_img);

			setImageBitmap(default_bmp);
		}
		

	}

	@Override
	public ImageView.ScaleType getScaleType() {
		return ImageView.ScaleType.FIT_CENTER;
	}

	public void cleanCache() {
		
		// Detaches the bitmap before recycling it, so the view is not left drawing a recycled
		// bitmap.
		setImageBitmap(null);
		if (default_bmp != null && !default_bmp.isRecycled()) {
			default_bmp.recycle();
			default_bmp = null;
		}
		
		System.gc();
		
	}

}
