/*
 * Extends MySimpleAdapter so that image slots accept either a drawable resource id or a URL, with
 * URLs loaded through AsyncImageLoader into an external .dwcache directory or the app cache dir
 * and a default drawable shown meanwhile. getView lets the parent bind a row, then, depending on
 * imgType, toggles marker views such as delete or prize icons from the row's bound text and the
 * deleteBoolean flag. Because rows are reused, each branch sets both the shown and the hidden
 * state, so no visibility carries over from another item.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaria.zkungfu.util.PicUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 客户端webIP异步获取图片
 */
public class WebPicAdapter extends MySimpleAdapter {
	private AsyncImageLoader imageLoader;
	private File cacheDir;
	Context context;
	String imgType;
	/**
	 * Shared across all rows: holds whichever bitmap was last assigned by setViewImage or
	 * displayImage.
	 */
	Bitmap draw_pic = null;
	/**
	 * Placeholder drawable; the second constructor overrides it.
	 */
	int defult_img = R.drawable.default_card;

	boolean deleteBoolean = false;

	public WebPicAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, String imgType) {
		super(context, data, resource, from, to);
		this.imageLoader = AsyncImageLoader.getIntance();
		this.context = context;
		makeDirs(context, ".dwcache/");
		this.imgType = imgType;
	}

	public WebPicAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, String imgType, int defult_img) {
		super(context, data, resource, from, to);
		this.imageLoader = AsyncImageLoader.getIntance();
		this.context = context;
		makeDirs(context, ".dwcache/");
		this.imgType = imgType;
		this.defult_img = defult_img;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		try {
			// A value that parses as an integer is taken as a drawable resource id; anything else,
			// null included, lands in the catch and is treated as a URL.
			draw_pic = PicUtil.readBitMap(context, Integer.parseInt(value));
			v.setImageBitmap(draw_pic);
		} catch (NumberFormatException nfe) {
			// The tag records which URL this view wants, so a late callback for a recycled view is
			// ignored.
			v.setTag(value);
			displayImage(value, v);
		}
	}

	/**
	 * Takes effect on rows bound after the change, since getView reads it for each row.
	 */
	public void setDeleteBoolean(boolean deleteBoolean) {
		this.deleteBoolean = deleteBoolean;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		if (v != null && "merchantdiscountimg".equals(imgType)) {
			if (v instanceof LinearLayout) {
				ImageView imageview = (ImageView) v
						.findViewById(R.id.img_favorites);
				if (imageview != null) {
					if (deleteBoolean) {
						imageview.setVisibility(ImageView.VISIBLE);
					} else {
						imageview.setVisibility(ImageView.GONE);
					}
				}
			}
		} else if (v != null && "myvipFist".equals(imgType)) {
			if (v instanceof RelativeLayout) {
				ImageView imageview = (ImageView) v.findViewById(R.id.deleteimg);
				if (imageview != null) {
					if (deleteBoolean) {
						imageview.setVisibility(ImageView.VISIBLE);
					} else {
						imageview.setVisibility(ImageView.GONE);
					}
				}
				
				// A non-empty vip_new_text swaps in the vip_new_img badge; otherwise both are
				// hidden.
				if(!"".equals(((TextView) v
						.findViewById(R.id.vip_new_text)).getText())){
					v.findViewById(R.id.vip_new_text).setVisibility(TextView.GONE);
					v.findViewById(R.id.vip_new_img).setVisibility(TextView.VISIBLE);
				}else{
					v.findViewById(R.id.vip_new_img).setVisibility(TextView.GONE);
					v.findViewById(R.id.vip_new_text).setVisibility(TextView.GONE);
				}
			}
		} else if (v != null && "isprize".equals(imgType)) {
			if (v instanceof LinearLayout) {
				TextView textview = (TextView) v.findViewById(R.id.fav_isprize);
				if (textview != null) {
					// Empty or "1" hides the prize image, the prize text and the favorites icon;
					// any other value shows only the prize image.
					if ("".equals(textview.getText()) || "1".equals(textview.getText())) {
						v.findViewById(R.id.img_isprize).setVisibility(
								TextView.GONE);
						v.findViewById(R.id.fav_isprize).setVisibility(
								TextView.GONE);
						v.findViewById(R.id.img_favorites).setVisibility(ImageView.GONE);
					} else {
						v.findViewById(R.id.fav_isprize).setVisibility(
								TextView.GONE);
						v.findViewById(R.id.img_isprize).setVisibility(
								TextView.VISIBLE);
						v.findViewById(R.id.img_favorites).setVisibility(ImageView.GONE);
					}
				}
			}
		} else if (v != null && "myvip".equals(imgType)) {
			if (v instanceof RelativeLayout) {
				TextView textview = (TextView) v.findViewById(R.id.supply_state);
				if (textview != null) {
					// Empty or "0" hides supply_state; otherwise it is shown with its text
					// replaced by a fixed label.
					if ("".equals(textview.getText()) || "0".equals(textview.getText())) {
						v.findViewById(R.id.supply_state).setVisibility(
								TextView.GONE);
					} else {
						textview.setVisibility(TextView.VISIBLE);
						textview.setText("已拥有");
					}
				}
			}
		} else if (v != null && "city".equals(imgType)) {
			if (v instanceof RelativeLayout) {
				TextView textview = (TextView) v.findViewById(R.id.item_img);
				if (textview != null) {
					if ("".equals(textview.getText()) || "0".equals(textview.getText())) {
						v.findViewById(R.id.item_img).setVisibility(
								TextView.GONE);
					} else {
						// A non-empty, non-"0" item_img becomes a selected-city marker: its
						// background is set and its text cleared.
						v.findViewById(R.id.item_img).setBackgroundResource(R.drawable.selected_city);
						textview.setVisibility(TextView.VISIBLE);
						textview.setText("");
					}
				}
			}
		}
		return v;
	}

	public void displayImage(String url, ImageView imageView) {
		// Special values: "actived" leaves the view untouched, "notActive" clears it, null or
		// empty shows the default drawable, and anything else is loaded.
		if (url == null || !url.equals("actived")) {
			if (url != null && url.equals("notActive")) {
				imageView.setImageBitmap(null);
			} else {
				if (url != null && !"".equals(url)) {
					draw_pic = imageLoader.loadDrawable(url, imageView,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Bitmap imageBitmap,
										ImageView imageView, String imageUrl) {
									// The callback applies a bitmap only if it is live, non-empty
									// and still matches the view's tag.
									if (imageBitmap != null
											&& !imageBitmap.isRecycled()
											&& imageBitmap.getWidth() > 0
											&& imageBitmap.getHeight() > 0
											&& imageUrl.equals(imageView
													.getTag())) {
										imageView.setImageBitmap(imageBitmap);
									}
								}
							}, cacheDir.getAbsolutePath());

					// Whatever loadDrawable returns right away is shown if usable; otherwise the
					// default drawable stands in.
					if (draw_pic != null && !draw_pic.isRecycled()
							&& draw_pic.getWidth() > 0
							&& draw_pic.getHeight() > 0) {
						imageView.setImageBitmap(draw_pic);
					} else {
						draw_pic = PicUtil.readBitMap(context, defult_img);
						imageView.setImageBitmap(draw_pic);
					}
				} else {
					draw_pic = PicUtil.readBitMap(context, defult_img);
					imageView.setImageBitmap(draw_pic);
				}
			}
		}
	}
	
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
		if(observer != null)
			super.unregisterDataSetObserver(observer);
    }
	
	
	public void cleanCache(){
		// Delegates to clearCache on the loader obtained from AsyncImageLoader.getIntance().
		imageLoader.clearCache();
	}
}
