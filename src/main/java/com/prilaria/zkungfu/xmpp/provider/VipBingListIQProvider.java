/*
 * Parses bound membership cards into a VipBingListPacket, one UserVip per <userVip> element. Leaf
 * children are set on the current UserVip by reflection. A <showmsg> or <showmessage> child is
 * different: its nested markup is rebuilt as a string and stored as that property's value. Each
 * </userVip> adds the entry, and parsing ends at </userVips> or </query>.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.VipBingListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * 绑定的会员卡
 */
public class VipBingListIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		// 实例化IQ对象
		VipBingListPacket mp = new VipBingListPacket();
		UserVip userVip = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userVips")) {
					continue;
				} else if (parser.getName().equals("userVip")) {
					userVip = new UserVip();
					continue;
				}
				// <userVip>元素下的所有子元素
				String name = parser.getName();
				StringBuffer xmlBuffer = new StringBuffer() ;
				// showmsg内嵌的标签原样拼接成字符串
				if(parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")){
					boolean check = true;
					eventType = parser.next();
					do {
						if (eventType == XmlPullParser.START_TAG) {
						     xmlBuffer.append("<");
						     xmlBuffer.append(parser.getName());
										xmlBuffer.append(">");
										
								} else if (eventType == XmlPullParser.END_TAG) {
											// The first end tag named showmsg or showmessage, in
											// any case, stops the capture. A nested tag with
											// either name would therefore cut the value short.
											if(parser.getName().equalsIgnoreCase("showmsg") || parser.getName().equalsIgnoreCase("showmessage")){
												break;
											}else{
												xmlBuffer.append("</");
													xmlBuffer.append(parser.getName());
													xmlBuffer.append(">");
											}
								} else if (eventType == XmlPullParser.TEXT) {
										xmlBuffer.append(parser.getText());
								} 
						eventType = parser.next();
					} while (check);
					// The collected buffer is run through SystemUtil.isStrNull, and a setter is
					// called only when that returns non-null.
					String value1 = SystemUtil.isStrNull(xmlBuffer) ;
					
					if (value1 != null) {
						XMLBeanUtil.setProperty(userVip,
								SystemUtil.getMethodName("set", name), value1);
					};
				}else{
					eventType = parser.next();
				}
				
				// After a capture, eventType holds the closing showmsg END_TAG, so this plain-text
				// step is skipped. For other tags, it holds the event read by next() just above.
				if (eventType == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						XMLBeanUtil.setProperty(userVip,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userVip")) {
					mp.addUserVip(userVip);
				} else if (parser.getName().equals("userVips")) {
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
