/*
 * Parses a merchants reply into a MerchantListPacket: each <merchant> starts a new Merchant, its
 * child elements' text is set through XMLBeanUtil.setProperty, and the Merchant is added when
 * </merchant> closes.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantListPacket mp = new MerchantListPacket();
		Merchant merchant = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("merchants")) {

				} else if (parser.getName().equals("merchant")) {
					merchant = new Merchant();
				} else {
					// If a field has no text, next() returns its end tag, which is consumed here
					// and never reaches the END_TAG branch; this is harmless, since field end tags
					// match no branch.
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(merchant, SystemUtil
									.getMethodName("set", filename), filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("merchant")) {
					mp.addMerchant(merchant);

				} else if (parser.getName().equals("merchants")) {
					// Either </merchants> or </query> ends the loop, whichever comes first.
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
