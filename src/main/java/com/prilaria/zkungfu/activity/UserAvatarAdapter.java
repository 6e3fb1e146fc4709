/*
 * Binds list rows through the base simple adapter, loading avatar images by user name through an
 * asynchronous loader that caches files in a directory chosen at construction. When the adapter is
 * built with the listener constructor, each row also gets a button whose label and visibility come
 * from the row's isapply value. The button and the avatar both carry the row position as their
 * tag, so the shared click listeners can tell rows apart.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UserAvatarAdapter extends MySimpleAdapter {

	private UserAvatarAsyncImageLoader imageLoader;

	/**
	 * External .dwcache/avatars when storage is mounted, otherwise the app's internal cache
	 * directory; passed to the loader as an absolute path.
	 */
	private File cacheDir;
	private View.OnClickListener ondelcteclick = null;
	private View.OnClickListener onimageclick = null;
	public UserAvatarAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		makeDirs(context, ".dwcache/avatars");
		imageLoader = new UserAvatarAsyncImageLoader(context);
	}

	public UserAvatarAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,View.OnClickListener ondeleteclick,View.OnClickListener onimageclick) {
		super(context, data, resource, from, to);
		this.ondelcteclick = ondeleteclick;
		this.onimageclick = onimageclick;
		makeDirs(context, ".dwcache/avatars");
		imageLoader = new UserAvatarAsyncImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Rows get button and avatar listeners only when the second constructor supplied a delete
		// listener.
		if(ondelcteclick != null){
			Button btndelete = (Button) v.findViewById(R.id.user_roster_deletebtn);
			String isapply = SystemUtil.isStrNull(((Map<String, Object>)getItem(position)).get("isapply"));
			btndelete.setTag(position);
			btndelete.setOnClickListener(ondelcteclick);
			// isapply "0" shows a confirm label, "1" shows a delete label, and any other value
			// hides the button.
			if(isapply.equals("0")){
				btndelete.setText("确认");
				btndelete.setVisibility(View.VISIBLE);
			}else if(isapply.equals("1")){
				btndelete.setText("删除");
				btndelete.setVisibility(View.VISIBLE);
			}else{
				btndelete.setVisibility(View.GONE);
			}
			ImageView imgView = (ImageView)v.findViewById(R.id.user_roster_avatar);
			imgView.setTag(position);
			imgView.setOnClickListener(onimageclick);
		}
		return v;
	}
	
	@Override
	public void setViewImage(ImageView v, String value) {
		displayImage(value,v);
	}
	
	private void makeDirs(Context context, String path) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), path);
		} else {
			// No SD card - use the internal storage directory
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

	}

	public void displayImage(String username, ImageView imageView) {
		// A null or empty name returns early and leaves the view's current image in place.
		if(username==null || username.equals("")){
			return;
		}
		// A drawable returned at once is used only if it is taller than 1 pixel; otherwise the
		// default avatar shows until the loader calls back.
		final Drawable draw_pic = imageLoader.loadDrawable(username, imageView, callback, cacheDir.getAbsolutePath());
		if(draw_pic!=null  && draw_pic.getIntrinsicHeight()>1){
			imageView.setImageDrawable(draw_pic);
	
		}else{
			imageView.setImageResource(R.drawable.default_avatar);
		}
	}


	private UserAvatarAsyncImageLoader.ImageCallback callback = new UserAvatarAsyncImageLoader.ImageCallback() {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl) {
			// The callback accepts any drawable wider than 0 and otherwise falls back to the
			// default avatar.
			if (imageDrawable != null && imageDrawable.getIntrinsicWidth()>0) {
				imageView.setImageDrawable(imageDrawable);
			}else{
				imageView.setImageResource(R.drawable.default_avatar);
			}

		}
	};
	public void cleanCache(){
		imageLoader.cleanCache();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
}
