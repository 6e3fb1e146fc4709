/*
 * Loads list images by URL through one process-wide instance. loadDrawable answers at once from a
 * memory cache of soft references. On a miss it starts a background thread that fetches the bitmap
 * with PicUtil.loadImageUrl and the given cache directory, stores it, and hands it to the caller's
 * ImageCallback on the main thread. Callers and loader threads share the cache map, so every
 * access holds its monitor; clearCache empties the map without touching the bitmaps.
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
 * 列表图片异步加载（全局一个实例）：内存缓存按URL保存，没有时在后台线程读取缓存目录或下载。
 */
public class AsyncImageLoader {

	/**
	 * Created lazily on the first getIntance call; that method is synchronized so two threads
	 * cannot create two instances.
	 */
	private static AsyncImageLoader asyncImageLoader;

	/**
	 * Soft references, so the memory cache never keeps a bitmap the system needs back.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getIntance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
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
		synchronized (imageCache) {
			// If the collector has reclaimed the bitmap or it was recycled elsewhere, the entry is
			// dropped and the call falls through to a fresh load.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Bitmap bitmap = softReference.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
				imageCache.remove(imageUrl);
			}
		}
		// Bound to the main looper, so imageLoaded runs on the UI thread and can update imageView,
		// whichever thread called loadDrawable.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				imageCallback.imageLoaded((Bitmap) msg.obj, imageView, imageUrl);
			}
		};
		// Each miss starts one new thread. Two calls for the same URL before the first finishes
		// both load it, and the later put replaces the earlier entry.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = PicUtil.loadImageUrl(cacheDir, imageUrl);
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
				// A failed load is not cached, so the next call for this URL tries again. The
				// callback is still invoked, with a null bitmap.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		// Null here means the image will arrive through the callback, not that there is no image.
		return null;
	}

	/**
	 * Drops the cached references only: other screens may still show these bitmaps, so none is
	 * recycled here.
	 */
	public void clearCache() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	/**
	 * 加载后回调接口
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl);
	}
}
