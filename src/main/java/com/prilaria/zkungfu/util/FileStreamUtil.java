/*
 * Stores string settings in a properties file under the app's files directory. Every read and
 * write loads the whole file again, and writeValue saves all keys back after changing one. Both
 * are synchronized on the class, so a write cannot interleave with another read or write.
 */
package com.prilaria.zkungfu.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 用户设置（如 USER_DISCOUNT_ALERT_METHOD）存在应用files目录的一个 key=value 文件里，重启后仍在。
 * The callers pass no Context, so the running application's is used.
 */
public class FileStreamUtil {

	private static final String FILE_NAME = "dwsetting.properties";

	/**
	 * 读取，没有时为null
	 */
	public static synchronized String readValue(String key) {
		return load().getProperty(key);
	}

	/**
	 * 保存
	 */
	public static synchronized void writeValue(String key, String value) {
		// Loading first keeps the other keys; if the load fails, the set is empty and the store
		// below leaves only this key.
		Properties properties = load();
		properties.setProperty(key, value);
		try {
			FileOutputStream out = new FileOutputStream(getFile());
			properties.store(out, null);
			out.close();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	private static Properties load() {
		Properties properties = new Properties();
		File file = getFile();
		// A missing file reads as empty, so readValue returns null for every key before the first
		// write.
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				properties.load(in);
				in.close();
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return properties;
	}

	private static File getFile() {
		Context context;
		try {
			// Looks up the current Application through reflection; if that fails, the
			// RuntimeException reaches the caller of readValue or writeValue.
			context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return new File(context.getFilesDir(), FILE_NAME);
	}
}
