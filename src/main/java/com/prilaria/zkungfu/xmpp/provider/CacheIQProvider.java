/*
 * Reads a single UserCache record from a query reply into a CacheListPacket. Each child element's
 * text is set on the record through XMLBeanUtil.setProperty.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserCache;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.CacheListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class CacheIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		CacheListPacket mp = new CacheListPacket();
		UserCache userCache = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userCache")) {
					userCache = new UserCache();
				} else {
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(
									userCache, SystemUtil.getMethodName("set",
											filename),
									filevalue
							);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// The first </userCache> ends parsing, so only one record is kept. If </query>
				// comes first, setUserCache is never called.
				if (parser.getName().equals("userCache")) {
					mp.setUserCache(userCache);
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		// This static call runs on the single normal return, so any state it clears is class-level
		// and shared by every provider that calls it.
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
