/*
 * Reads a merchants reply into a MerchantCreditsListPacket, creating a Merchant per <merchant>
 * element and filling its properties from child element text via XMLBeanUtil.setProperty.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantCreditsListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantCreditsListIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantCreditsListPacket mp = new MerchantCreditsListPacket();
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
					// Every non-structural start tag is treated as a field here; nested elements
					// inside a field would be handled as fields of the same Merchant.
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
				// Field end tags fall through every branch; only </merchant>, </merchants> and
				// </query> change state.
				if (parser.getName().equals("merchant")) {
					mp.addMerchant(merchant);

				} else if (parser.getName().equals("merchants")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		// Runs only after the loop ends normally; an exception thrown in process skips it and is
		// handled by the base class.
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
