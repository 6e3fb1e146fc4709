/*
 * Binds each map in the list to a newly inflated merchant_credits row, showing "name", "uname" and
 * "points", an image and a button that opens AddressActivity with the row's name. The constructor
 * chooses the image cache directory once, and displayImage passes its path to the shared
 * AsyncImageLoader. The field draw_pic holds whichever bitmap was shown last, across all rows, and
 * cleanCache recycles it on a background thread before clearing the loader's cache.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaria.zkungfu.activity.db.helper.MerchantCreditsDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MerchantCreditsAdapter extends MySimpleAdapter {
	private List<Map> creditsList=new ArrayList<Map>();
	private LayoutInflater mInflater;
	Map credits=null;
	MerchantCreditsDBHelper merchantCreditsDBHelper;
	private File cacheDir;
	private AsyncImageLoader imageLoader = AsyncImageLoader.getIntance();
	Bitmap draw_pic = null;
	String imgType;
	int defult_img=R.drawable.default_card;
	String longitude;
	String latitude;
	String location;
	boolean deleteBoolean = false;
	Context context;
	public MerchantCreditsAdapter(Context context, List data, int resource, String[] from, int[] to,String imgType) {
		super(context, data, resource, from, to);
		this.context = context;
		this.creditsList = data;
		mInflater = (LayoutInflater)context.getSystemService("layout_inflater");
		makeDirs(context, ".dwcache/");
	}

	/**
	 * convertView is ignored, so every call inflates a fresh row and a fresh ViewHolder. The
	 * credits field is overwritten for each position, so the click listener reads the name from
	 * this row's TextView and stays tied to its own row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		merchantCreditsDBHelper = new MerchantCreditsDBHelper(context, "merchantUnionDBHelper",null, DWConstants.SQLLite_VERSION);
		final ViewHolder holder;
		holder = new ViewHolder();
		View v = mInflater.inflate(R.layout.merchant_credits, parent, false);
		final int selected = position;
		credits = creditsList.get(selected);
		holder.credits=(Button)v.findViewById(R.id.merchant_position);
		holder.txtName= (TextView)v.findViewById(R.id.mer_name);
		holder.txtServicedetail= (TextView)v.findViewById(R.id.mer_servicedetail);
		holder.txtLocation= (TextView)v.findViewById(R.id.mer_location);
		holder.txtTel= (TextView)v.findViewById(R.id.mer_tel);
		holder.img= (ImageView)v.findViewById(R.id.img);
		holder.txtName.setText(SystemUtil.isStrNull(credits.get("name")));
		holder.txtServicedetail.setText(SystemUtil.isStrNull(credits.get("uname")));
		holder.txtLocation.setText(SystemUtil.isStrNull(credits.get("points")));
		this.setViewImage(holder.img,SystemUtil.isStrNull(credits.get("img")));
		longitude=SystemUtil.isStrNull(credits.get("longitude"));
		latitude=SystemUtil.isStrNull(credits.get("latitude"));
		holder.credits.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent=new Intent(context, AddressActivity.class);
				intent.putExtra("addressname", holder.txtName.getText().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * A value that parses as an int is used as a drawable resource id. Any other string goes to
	 * displayImage, which does nothing when the string is empty.
	 */
	public void setViewImage(ImageView v, String value) {
		try {
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			// not a resource id, treat the value as an image url
			displayImage(value, v);
		}
	}

	/**
	 * Uses the external-storage directory when the medium is mounted, otherwise the app's private
	 * cache directory. The directory is created if it is absent, and the result of mkdirs is not
	 * checked.
	 */
	private void makeDirs(Context context, String path) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), path);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	private void displayImage(String url, ImageView imageView) {
		if (null != url && !"".equals(url)) {
			// Whatever loadDrawable returns right away is shown if it is non-null and not
			// recycled. Otherwise the default_card drawable is shown as a placeholder, and the
			// callback replaces it later.
			draw_pic = imageLoader.loadDrawable(url, imageView,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								ImageView imageView, String imageUrl) {
							// A null bitmap or one with zero width leaves the placeholder in
							// place.
							if (null != imageBitmap
									&& imageBitmap.getWidth() > 0) {
								draw_pic = imageBitmap;
								imageView.setImageBitmap(draw_pic);
							}
						}
					}, cacheDir.getAbsolutePath());
			if (null != draw_pic && !draw_pic.isRecycled()) {
				imageView.setImageBitmap(draw_pic);
			} else {
				draw_pic = PicUtil.readBitMap(context, defult_img);
				imageView.setImageBitmap(draw_pic);
			}
		}
	}
	/**
	 * Recycling happens on a new thread, so call this only once no row still displays draw_pic.
	 */
	public void cleanCache() {
		new Thread() {
			public void run() {
				if (draw_pic != null && !draw_pic.isRecycled()) {
					draw_pic.recycle();
					draw_pic = null;
				}
				imageLoader.clearCache();
			}
		}.start();
	}
	/**
	 * Null observers are ignored instead of being passed to the base class.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtServicedetail;
		TextView txtLocation;
		TextView txtTel;
		ImageView img;
		Button credits;
	}
}
