/*
 * Fills a UserUploadVipListPacket with one UserUploadVip per <userUploadVip> element. Leaf child
 * text is set on the current entry through the setter named after the tag. An <upvid> child's text
 * is also copied onto the packet itself. Parsing ends at </userUploadVips> or </query>, and the
 * XMLBeanUtil bean map is cleared afterwards.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserUploadVip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserUploadVipListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * 上传会员信息
 */
public class UserUploadVipListIQProvider extends AndroidIQProvider {

	@Override	
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		// 实例化IQ对象
		UserUploadVipListPacket mp = new UserUploadVipListPacket();
		UserUploadVip uploadVip = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userUploadVips")) {
					continue;
				} else if (parser.getName().equals("userUploadVip")) {
					uploadVip = new UserUploadVip();
					continue;
				}
				// <userUploadVip>元素下的所有子元素
				String name = parser.getName();
				int ev = parser.next();
				if (ev == XmlPullParser.TEXT) {
					String value = parser.getText();
					// This runs before the null check, so the packet receives the value even when
					// it is null. Each <upvid> overwrites the previous one, so with two entries
					// the packet keeps the second entry's value.
					if ("upvid".equals(name)) {
						mp.setUpvid(value);
					}
					if (value != null) {
						XMLBeanUtil.setProperty(uploadVip,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userUploadVip")) {
				mp.addUserUploadVip(uploadVip);
				} else if (parser.getName().equals("userUploadVips")) {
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
