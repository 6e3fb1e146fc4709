/*
 * Parses a merchantCategorys reply into a MerchantCategoryListPacket. A MerchantCategory is
 * created at each <merchantCategory> start tag, filled from its child elements through
 * XMLBeanUtil.setProperty, and added at its end tag.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.MerchantCategory;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantCategoryListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantCategoryListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantCategoryListPacket mp = new MerchantCategoryListPacket();
		MerchantCategory merchantCategory = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				// The wrapper element needs no action when it opens; it matters only as an end
				// marker.
				if (parser.getName().equals("merchantCategorys")) {
				} else if (parser.getName().equals("merchantCategory")) {
					merchantCategory = new MerchantCategory();
				} else {
					// The element name is passed to SystemUtil.getMethodName with the prefix
					// "set", and the result selects which property setProperty writes.
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(merchantCategory,
									SystemUtil.getMethodName("set", filename),
									filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// A record is added only when its own end tag is seen, so one cut off before
				// </merchantCategorys> or </query> is lost.
				if (parser.getName().equals("merchantCategory")) {
					mp.addMerchantCategory(merchantCategory);

				} else if (parser.getName().equals("merchantCategorys")) {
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
