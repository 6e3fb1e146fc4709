/*
 * Downloads the city list from DWConstants.CITYEURL, streams it through an XML pull parser and
 * saves each finished city through UserCitySelectDBHelper. The text of name, citycode and letter
 * is collected as the parser passes them, a row is written at each closing city tag, and the three
 * fields are then reset for the next city.
 */
package com.prilaria.zkungfu.util;

import android.content.Context;

import com.prilaria.zkungfu.activity.db.helper.UserCitySelectDBHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 类名称：UserCityUtil
 * 类描述：读取服务器的城市列表（DWConstants.CITYEURL）存入城市表，供用户选择城市。
 * The list reads
 * &lt;cities&gt;&lt;city&gt;&lt;name&gt;深圳&lt;/name&gt;&lt;citycode&gt;755&lt;/citycode&gt;&lt;letter&gt;S&lt;/letter&gt;&lt;/city&gt;...&lt;/cities&gt;;
 * letter is the initial the city grid filters by. It does network work, so it runs off the main
 * thread.
 */
public class UserCityUtil {

	/**
	 * 读取城市列表，已有的城市（同一id）不变；读取失败时城市表不变
	 */
	public static void getUserCity(Context context) {
		UserCitySelectDBHelper userCitySelectDBHelper = new UserCitySelectDBHelper(
				context.getApplicationContext(), DWConstants.CITYSELECT, null,
				DWConstants.SQLLite_VERSION);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(DWConstants.CITYEURL).openConnection();
			// Without these limits a dead server could block the calling thread indefinitely; here
			// a connect fails after 5 s and a stalled read after 10 s.
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			InputStream is = con.getInputStream();
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, "UTF-8");
			String name = "", citycode = "", letter = "", tag = "";
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if ("name".equals(tag)) {
						name = parser.getText().trim();
					} else if ("citycode".equals(tag)) {
						citycode = parser.getText().trim();
					} else if ("letter".equals(tag)) {
						// letter is upper-cased so "s" and "S" fall under the same initial.
						letter = parser.getText().trim().toUpperCase();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// tag is cleared at every end tag so whitespace between elements is not taken
					// as the value of the last field; otherwise the newline after </name> would
					// overwrite name with "".
					tag = "";
					// A city without a name is not saved; a missing citycode or letter is saved as
					// "".
					if ("city".equals(parser.getName()) && !"".equals(name)) {
						userCitySelectDBHelper.save(name, citycode, letter);
						name = "";
						citycode = "";
						letter = "";
					}
				}
				eventType = parser.next();
			}
			is.close();
		} catch (Exception e) {
			// Any network or parse failure ends the loop and is only logged; the method does not
			// throw.
			SystemUtil.Log(e);
		} finally {
			// In finally, so the connection is released whether the parse finished or failed.
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
