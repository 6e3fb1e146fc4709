/*
 * Loads a user's avatar as a Drawable in three steps: a soft-reference cache in memory, then a jpg
 * file in the given cache directory, and finally a background thread that fetches the profile over
 * XMPP. A null return from loadDrawable means the image will arrive later through ImageCallback.
 * Each LoginThread copies the loader's current username, directory, view and callback when it is
 * created, so each request keeps its own values even if loadDrawable is called again. The thread's
 * Handler posts to the looper of the outer handler, which belongs to the thread that built the
 * loader. That handler caches the drawable and calls the callback there.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.UserProfileXMPPClient;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * UserAvatarAsyncImageLoader.java 
 * 用户头像装载类
 */

public class UserAvatarAsyncImageLoader {

	private WeakHashMap<String, SoftReference<Drawable>> imageCache = new WeakHashMap<String, SoftReference<Drawable>>();
	Context context;
	ImageView imageView;
	String username;
	String cacheDir;
	ImageCallback imagecallback;

	public UserAvatarAsyncImageLoader(Context con) {
		this.context=con;
	}

	/**
	 * 读取用户的头像信息
	 * @param username	用户名
	 * @param imageView	头像信息显示控件
	 * @param imageCallback	加载后回调内部类
	 * @param cacheDir	头像缓存目录
	 * @return 不为空，头像信息已从缓存读取，显示在控件上；为空，开启线程自己读取
	 */
	public Drawable loadDrawable(final String username, final ImageView imageView,
			final ImageCallback imageCallback,final String cacheDir) {
		// Each background thread and its handler copy these fields when the thread is created, so
		// they must be set before the thread is built.
		this.imageView= imageView;
		this.cacheDir=cacheDir;
		this.username=username;
		this.imagecallback=imageCallback;
		// A hit counts only if the soft reference has not been cleared by the garbage collector; a
		// cleared entry falls through to the file check.
		if (imageCache.containsKey(username)) {
			SoftReference<Drawable> softReference = imageCache.get(username);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The file name is built from the directory and the user name, e.g. cacheDir "c" and
		// username "u" give "c/u_avatar.jpg".
		File imagefile=new File(cacheDir + "/" + username + "_avatar.jpg");
		if (imagefile.exists()) {
			// If decoding fails and returns null, the method goes on to the network fetch as if no
			// file existed.
			Drawable drawable = PicUtil.decodeDrawableFile(imagefile);
			if (drawable != null) {
				imageCache.put(username, new SoftReference<Drawable>(drawable));
				return drawable;
			}
		}
		
		// The thread's field initializers run here, taking the values just assigned above.
		new LoginThread().start();

		return null;
	}
	
	/**
	 * 加载后回调内部类，当头像加载完成后，回到调用者处显示头像
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// This handler uses the loader's username field, which holds the name from the latest
			// loadDrawable call.
			imageCache.put(username, new SoftReference<Drawable>(
					(Drawable) msg.obj));
			imagecallback.imageLoaded((Drawable) msg.obj, imageView,
					username);

		}

	};
	/**
	 * 清空缓存
	 */
	public void cleanCache(){
		imageCache.clear();
	}

	
	/**
	 * 后台线程：通过XMPP读取用户资料及头像
	 */
	public class LoginThread extends Thread {

		/**
		 * These copies fix the request's values at construction time, so a later loadDrawable call
		 * cannot change what this thread delivers.
		 */
		final String username = UserAvatarAsyncImageLoader.this.username;
		final String cacheDir = UserAvatarAsyncImageLoader.this.cacheDir;
		final ImageView imageView = UserAvatarAsyncImageLoader.this.imageView;
		final ImageCallback imagecallback = UserAvatarAsyncImageLoader.this.imagecallback;
		/**
		 * Bound to the outer handler's looper, so the cache update and callback run on the thread
		 * that created the loader rather than on this worker.
		 */
		final Handler handler = new Handler(UserAvatarAsyncImageLoader.this.handler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageCache.put(username, new SoftReference<Drawable>((Drawable) msg.obj));
				imagecallback.imageLoaded((Drawable) msg.obj, imageView, username);
			}
		};

		@Override
		public void run() {
			/* Create a new Looper for this thread */
			Looper.prepare();
			try {
				UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(
						username, handler,cacheDir);
				userProfileXMPPClient.handle(context);
				userProfileXMPPClient.handle(context);

			} catch (Exception e) {
				// Failures of the fetch are only logged; the caller gets no error signal.
				SystemUtil.Log(e);
			}

			// loop() blocks here, processing messages queued to this thread's looper; the thread
			// does not finish until that looper is quit.
			Looper.loop();

		}
	}

}
