/*
 * Returns a bitmap at once from a per-instance cache keyed by URL when it can. Otherwise it loads
 * the bitmap on a new background thread and hands it to the caller's callback on the main thread.
 * The cache holds soft references, so the garbage collector may drop entries. A hit needs a
 * reference that is still set and a bitmap that has not been recycled.
 */
package com.prilaria.zkungfu.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 卡片和杂志大图的异步加载，每个图片控件一个实例。
 * The views recycle their bitmaps when they scroll away, so a recycled bitmap in the memory
 * cache counts as missing and is loaded again.
 */
public class VipAsyncImageLoader {

	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** @param userName 当前用户（图片的缓存不按用户分开，不用它） */
	public VipAsyncImageLoader(String userName) {
	}

	/**
	 * 读取图片
	 * @param imageUrl	图片地址
	 * @param imageView	显示图片的控件，回调时原样交回
	 * @param imageCallback	后台加载完成后在主线程回调
	 * @param cacheDir	图片缓存目录
	 * @return 内存中已有的图片；为空时图片稍后经imageLoaded送回
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback, final String cacheDir) {
		SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
		if (softReference != null) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		// The handler is bound to the main looper, so the cache write and the callback both run on
		// the main thread, whichever thread called loadDrawable.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// A failed load arrives as null: it is not cached, but the callback still runs
				// with a null bitmap.
				if (bitmap != null) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				imageCallback.imageLoaded(bitmap, imageView, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = PicUtil.loadImageUrl(cacheDir, imageUrl);
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		return null;
	}

	/**
	 * 加载后回调接口
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl);
	}
}
