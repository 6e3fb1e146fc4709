/*
 * Builds a MyVipListPacket from a userVips reply read with a pull parser. Each userVip element
 * becomes a UserVip filled from child element text through setters named from the tag names, and
 * it is added at its end tag. For a showmsg or showmessage child, in any letter case, the nested
 * markup is rebuilt as a string and stored both with setShowmsg and through the tag-named setter.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MyVipListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MyVipListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MyVipListPacket mp = new MyVipListPacket();
		UserVip userVip = null;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userVips"))
					;
				else if (parser.getName().equals("userVip")) {
					userVip = new UserVip();
				} else {
					String propertyName = parser.getName();
					StringBuffer xmlBuffer  = new StringBuffer();
					if (parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")) {
											
						// Inner tags are copied as bare names and text is appended, so
						// <showmsg>Save <i>10</i></showmsg> gives Save <i>10</i>; attributes are
						// lost.
						eventType = parser.next();
						boolean count = true;
						while (count) {
							if (eventType == XmlPullParser.START_TAG) {
								xmlBuffer.append("<");
								xmlBuffer.append(parser.getName());
								xmlBuffer.append(">");
								
							} else if (eventType == XmlPullParser.END_TAG) {
								
								// Any case of showmsg or showmessage ends the collection.
								if (parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")) {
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
						// setShowmsg is called on userVip directly, so the showmsg element must
						// sit inside a userVip element.
						userVip.setShowmsg(SystemUtil.isStrNull(xmlBuffer));
						String value = SystemUtil.isStrNull(xmlBuffer);
						if (value != null)
							XMLBeanUtil.setProperty(userVip, SystemUtil.getMethodName("set", propertyName), value);
					} else {
						eventType = parser.next();
					}
					// For showmsg, eventType now holds its end tag, so this step only stores text
					// for ordinary fields.
					if (eventType == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(userVip, SystemUtil.getMethodName("set", propertyName), value);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userVip"))
					mp.addUserVip(userVip);
				else if (parser.getName().equals("userVips"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}

		}
		XMLBeanUtil.clearBeanMap();
		return mp;

	}

}
