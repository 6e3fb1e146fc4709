/*
 * Checks a remote XML file for a newer app version and, when one is found, posts a notification
 * whose tap opens the download address. Each start spawns a VersionThread. That thread reads the
 * version and address with getServerVersion, compares them with isNewer, calls showNotification
 * when the server's version is newer, and then stops the service. The network work stays off the
 * main thread, and a failed read simply ends in stopSelf.
 */
package com.prilaria.zkungfu.activity.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 版本检查：读取服务器上的版本（DWConstants.UPDATEURL：
 * &lt;versions&gt;&lt;version&gt;&lt;versionNum&gt;1.1&lt;/versionNum&gt;&lt;url&gt;下载地址&lt;/url&gt;&lt;/version&gt;&lt;/versions&gt;），
 * 比 DWConstants.VERSION_NUM 新时发一个通知，点击后打开下载地址（没有时为 DWConstants.ANDOIR_SC）；
 * 相同或读取失败时什么也不显示。
 */
public class UpdateService extends Service {

	/**
	 * A fixed id, so a later check replaces the earlier notice instead of adding a second one.
	 */
	public static final int UPDATE_NOTIFICATION = 99;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start gets its own thread; two quick starts make two requests, and both may post
		// under the same id.
		new VersionThread().start();
		return START_NOT_STICKY;
	}

	class VersionThread extends Thread {
		public void run() {
			String[] version = getServerVersion();
			// A missing versionNum means the read failed or the document had none, and nothing is
			// shown.
			if (version[0] != null && isNewer(version[0], DWConstants.VERSION_NUM)) {
				showNotification(version[0], version[1] != null ? version[1] : DWConstants.ANDOIR_SC);
			}
			// Called from the worker thread once the result is known, whether or not a notice was
			// posted.
			stopSelf();
		}
	}

	/**
	 * 服务器版本：第一个 versionNum 和 url 元素的文本，读取失败或没有时为null
	 */
	private String[] getServerVersion() {
		// Index 0 holds versionNum and index 1 holds url; each stays null until its first element
		// is seen.
		String[] version = new String[2];
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(DWConstants.UPDATEURL).openConnection();
			// Waits at most 5 s to connect and 10 s between reads, so an unresponsive server ends
			// the thread instead of holding it.
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			InputStream is = con.getInputStream();
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Only the first element of each name counts; later version entries are
					// ignored.
					if ("versionNum".equals(parser.getName()) && version[0] == null) {
						// nextText() leaves the parser on the element's end tag, and parser.next()
						// below goes on from there.
						version[0] = parser.nextText().trim();
					} else if ("url".equals(parser.getName()) && version[1] == null) {
						version[1] = parser.nextText().trim();
					}
				}
				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return version;
	}

	/**
	 * 按点分的数字比较，如 1.10 比 1.9 新；不是数字的部分按0算
	 */
	static boolean isNewer(String version, String current) {
		String[] v = version.split("\\.");
		String[] c = current.split("\\.");
		// Runs over the longer of the two lists, so the missing parts count as 0: "2" against
		// "1.9.9" is true at the first part, while "1.2" against "1.2.0" has all parts equal and
		// gives false.
		for (int i = 0; i < Math.max(v.length, c.length); i++) {
			int a = i < v.length ? SystemUtil.isIntNull(v[i]) : 0;
			int b = i < c.length ? SystemUtil.isIntNull(c[i]) : 0;
			if (a != b) {
				// The first part that differs decides the result.
				return a > b;
			}
		}
		return false;
	}

	private void showNotification(String version, String url) {
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String title = getString(R.string.update_title);
		String text = getString(R.string.update_text, version);
		Notification notification = new Notification(R.drawable.icon, title,
				System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_UPDATE_CURRENT makes a repeated notice carry the latest address in the same pending
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The first Notification only supplies its time stamp to the builder.
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(title)
				.setWhen(notification.when).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent).build();
		// Tapping the notice also removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNM.notify(UPDATE_NOTIFICATION, notification);
	}
}
