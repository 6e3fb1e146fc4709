/*
 * Builds a FriendRecommendPacket from a recommends reply. Each <recommend> becomes a Recommend
 * that is added at its end tag, and an <award> block sets the packet's score. Field text goes onto
 * the current Recommend through XMLBeanUtil.setProperty.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Recommend;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.FriendRecommendPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class FriendRecommendIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		FriendRecommendPacket mp = new FriendRecommendPacket();
		Recommend recommend = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("recommends")) {

				} else if (parser.getName().equals("recommend")) {
					recommend = new Recommend();
				} else if (parser.getName().equals("award")) {

					// the award element holds the integral score
					parser.next();
					if (parser.getName().equals("integral")) {
						if (parser.next() == XmlPullParser.TEXT) {
							filevalue = parser.getText();
							if (null != filevalue) {
								mp.setSorce(SystemUtil.isDouble(filevalue));
							}
						}
					}
				} else {
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(recommend, SystemUtil
									.getMethodName("set", filename), filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("recommend")) {
					mp.addRecommendVip(recommend);

				} else if (parser.getName().equals("recommends")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
