/*
 * Reads <version> entries into a VersionPacket. Each <version> start tag creates a Version, and
 * the text of each leaf child is set on it by reflection. Each </version> appends it to the
 * packet. Parsing ends at </versions> or </query>.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Version;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.VersionPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class VersionIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		// 实例化IQ对象
		VersionPacket vp = new VersionPacket();
		Version version = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("versions")) {
					continue;
				} else if (parser.getName().equals("version")) {
					version = new Version();
					continue;
				}
				// <version>元素下的所有子元素
				String name = parser.getName();
				// A child whose first event is not TEXT, such as an empty element, sets no
				// property.
				int ev = parser.next();
				if (ev == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						XMLBeanUtil.setProperty(version,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("version")) {
					vp.addVersionList(version);
				} else if (parser.getName().equals("versions")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}

		XMLBeanUtil.clearBeanMap();
		return vp;
	}

}
