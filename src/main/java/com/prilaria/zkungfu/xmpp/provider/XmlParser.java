/*
 * Flattens a simple XML string into a tag-to-text map in one pass, all inside the constructor;
 * getWeakHashMap_xml then hands out that map. Only a start tag whose very next event is text gets
 * an entry, so in compact XML a wrapping tag such as msg gets none, and a repeated tag keeps its
 * last text.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.prilaria.zkungfu.util.SystemUtil;

import java.io.StringReader;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 类名称：XmlParser
 * 类描述：把推送消息、会员资料等平面XML转为 标签名->文本 的Map，如
 * &lt;msg&gt;&lt;uvid&gt;3&lt;/uvid&gt;&lt;vid&gt;1&lt;/vid&gt;&lt;/msg&gt; 得到 uvid=3, vid=1
 */
public class XmlParser {

	private WeakHashMap<String, String> xmlHashMap = new WeakHashMap<String, String>();

	/**
	 * 创建XML解析对象并解析；null或不能解析的XML得到空的Map（解析出错前读到的值保留）
	 * @param xmlString 要解析的XML字符串
	 */
	public XmlParser(String xmlString) {
		if (xmlString == null) {
			return;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// The key is interned so that it is the same object as the literal the
					// callers look it up with; the map holds its keys weakly.
					String tag = xpp.getName().intern();
					// The parser advances here and not at the loop's end. If the next event is
					// another start tag, the loop handles it on its next pass rather than skipping
					// it, which is how <msg><uvid> still records uvid.
					eventType = xpp.next();
					if (eventType == XmlPullParser.TEXT) {
						xmlHashMap.put(tag, xpp.getText());
					}
				} else {
					eventType = xpp.next();
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	public WeakHashMap<String, String> getWeakHashMap_xml() {
		return xmlHashMap;
	}
}
