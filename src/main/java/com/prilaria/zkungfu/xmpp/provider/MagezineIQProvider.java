/*
 * Collects MerchantMagazine records from a MerchantMagazines reply into a MagazineListPacket. Each
 * record's fields are set from child element text by XMLBeanUtil.setProperty, and the record is
 * added at its closing tag.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.MerchantMagazine;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MagazineListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MagezineIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket gip = null;
		MagazineListPacket pmp = new MagazineListPacket();
		MerchantMagazine merchantagezine = null;

		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// Tag names are compared with equals, so these capitalised names must match
				// exactly; a lowercase merchantMagazine would be handled as a field.
				if (parser.getName().equals("MerchantMagazines")) {
				} else if (parser.getName().equals("MerchantMagazine")) {
					merchantagezine = new MerchantMagazine();
				} else {
					filename = parser.getName();
					// next() consumes the field's text event; an empty field yields an end tag
					// here instead, and nothing is set.
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(merchantagezine,
									SystemUtil.getMethodName("set", filename),
									filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// The added object remains current until the next MerchantMagazine start tag
				// replaces it, so any field between this end tag and a new record still lands on
				// the record already added.
				if (parser.getName().equals("MerchantMagazine")) {
					pmp.addMerchantMagazine(merchantagezine);

				} else if (parser.getName().equals("MerchantMagazines")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
					if (pmp == null) {
						gip = new AndroidIQPacket();
					}

				}
			}
		}
		if (null != gip) {
			return gip;
		}
		XMLBeanUtil.clearBeanMap();
		return pmp;
	}

}
