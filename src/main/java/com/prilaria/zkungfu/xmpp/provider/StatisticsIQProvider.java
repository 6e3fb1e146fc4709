/*
 * Builds a UserUploadVipListPacket from a userUploadVips reply read with a pull parser. Each
 * userUploadVip element becomes a UserUploadVip filled from child element text through setters
 * named from the tag names, and it is added at its end tag. The closing userUploadVips or query
 * tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserUploadVip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserUploadVipListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class StatisticsIQProvider extends AndroidIQProvider {
	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		UserUploadVipListPacket mp = new UserUploadVipListPacket();
		UserUploadVip uploadVip = null;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userUploadVips"))
					;
				else if (parser.getName().equals("userUploadVip")) {
					uploadVip = new UserUploadVip();
				} else {
					String propertyName = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						// An id field is also copied to the packet with setUpvid, before the null
						// check; with several userUploadVip elements, the last id read is the one
						// kept.
						if("id".equals(propertyName)){
							mp.setUpvid(value);
						}
						if (value != null)
							XMLBeanUtil.setProperty(uploadVip, SystemUtil.getMethodName("set", propertyName), value);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userUploadVip"))
					mp.addUserUploadVip(uploadVip);
				else if (parser.getName().equals("userUploadVips"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;

	}

}
