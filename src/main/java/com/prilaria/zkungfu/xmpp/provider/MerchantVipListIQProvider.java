/*
 * Builds a MerchantVipListPacket from a vips reply read with a pull parser. Each vip element
 * becomes a Vip filled from its child elements' text through setters named from the tag names, and
 * it is added at its end tag. A showmsg or showmessage child is kept as markup: its nested tags
 * and text are rebuilt into one string, which is stored with setShowmsg and also through the
 * tag-named setter.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantVipListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantVipListIQProvider extends AndroidIQProvider {
	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantVipListPacket mp = new MerchantVipListPacket();
		Vip vip = null;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("vips"))
					;
				else if (parser.getName().equals("vip")) {
					vip = new Vip();
				} else {
					String propertyName = parser.getName();
					StringBuffer xmlBuffer  = new StringBuffer();
					if (parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")) {
						
						// Nested tags are copied by name only, so attributes are dropped; for
						// <showmsg><b>Hi</b></showmsg> the buffer ends as <b>Hi</b>. The loop ends
						// only through the break on the closing tag.
						eventType = parser.next();
						boolean count = true;
						while (count) {
							if (eventType == XmlPullParser.START_TAG) {
								xmlBuffer.append("<");
								xmlBuffer.append(parser.getName());
								xmlBuffer.append(">");
								
							} else if (eventType == XmlPullParser.END_TAG) {
								if (parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")) {
									// A closing showmsg or showmessage in any letter case
									// ends the collection. Other end tags are copied into the
									// buffer.
									break;
								}
								xmlBuffer.append("</");
								xmlBuffer.append(parser.getName());
								xmlBuffer.append(">");
							} else if (eventType == XmlPullParser.TEXT) {
								xmlBuffer.append(parser.getText());
							}
							eventType = parser.next();
						} 
						// A vip start tag must come earlier, since setShowmsg is called on vip
						// without a null check.
						vip.setShowmsg(SystemUtil.isStrNull(xmlBuffer));
						String value = SystemUtil.isStrNull(xmlBuffer);
						if (value != null)
							XMLBeanUtil.setProperty(vip, SystemUtil
						.getMethodName("set", propertyName), value);

					} else {
						eventType = parser.next();
					}
					// After a showmsg the event here is its closing tag, so only plain fields
					// reach this text step.
					if (eventType == XmlPullParser.TEXT) {
					
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(vip, SystemUtil
									.getMethodName("set", propertyName), value);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("vip"))
					mp.addVip(vip);
				else if (parser.getName().equals("vips"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;

	}

}
