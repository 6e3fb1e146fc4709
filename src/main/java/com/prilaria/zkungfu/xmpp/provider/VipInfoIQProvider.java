/*
 * Reads one membership record into a VipInfoPacket. A <vip> start tag creates the Vip, and leaf
 * children are set on it by reflection. A <showmsg> or <showmessage> child is turned back into a
 * markup string. Each </vip> stores the current Vip on the packet, but parsing continues until
 * </query>.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.VipInfoPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * 绑定VIP信息
 */
public class VipInfoIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
	    boolean done = false;
		// 实例化IQ对象
		VipInfoPacket mp = new VipInfoPacket();
		Vip vip = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				
				if (parser.getName().equals("vip")) {
					vip = new Vip();
					continue;
				} 
				// <vip>元素下的所有子元素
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
					// The captured text is set directly through setShowmsg, whichever of the two
					// tag names was used. It is then also passed to the setter named after the
					// actual tag.
					vip.setShowmsg(SystemUtil.isStrNull(xmlBuffer));
					String value1 = SystemUtil.isStrNull(xmlBuffer) ;
					
					if (value1 != null) {
						XMLBeanUtil.setProperty(vip,
								SystemUtil.getMethodName("set", name), value1);
					};
				}else{
					eventType = parser.next();
				}
				
				// After a capture, eventType is the closing END_TAG, so only plain children reach
				// this text step.
				if (eventType == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						XMLBeanUtil.setProperty(vip,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("vip")) {
					mp.setVip(vip);
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}

		XMLBeanUtil.clearBeanMap();
		return mp;
		
	}

}
