/*
 * Builds a PhoneBookListPacket from a userContacts reply read with a pull parser. Each userContact
 * element becomes a UserContact whose fields come from child element text through setters named
 * from the tag names. Its end tag adds it with addconteactDiscount, and the closing userContacts
 * or query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserContact;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.PhoneBookListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class PhoneBookListIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		PhoneBookListPacket pmp = new PhoneBookListPacket();
		UserContact userContact = null;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userContacts"))
					;
				else if (parser.getName().equals("userContact")) {
					userContact = new UserContact();
				} else {
					String propertyName = parser.getName();
					// Reading ahead takes the field's text; the loop then meets the field's end
					// tag, which matches none of the names below.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(userContact,
									SystemUtil.getMethodName("set", propertyName), value);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userContact")) {
					pmp.addconteactDiscount(userContact);
				}
				if (parser.getName().equals("userContacts")) {
					done = true;
				}else if (parser.getName().equals("query")) {
					done = true;
					if(pmp==null){
						setReturnPacket = new AndroidIQPacket();
					}
				}
			}

		}
		// With setReturnPacket unset, the bean map is cleared and the contact packet becomes the
		// return value.
		if (setReturnPacket == null) {
			XMLBeanUtil.clearBeanMap();
			setReturnPacket=pmp;
			
		}
		return setReturnPacket;

	}

}
