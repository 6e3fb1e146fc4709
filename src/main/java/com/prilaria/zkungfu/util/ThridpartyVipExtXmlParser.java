/*
 * Parses a VIP merchant XML string once, at construction. It records every start tag name in
 * document order and collects the text of title and value elements as one-entry maps in mapList.
 * hashMapChangeXml later rebuilds a flat document from the recorded tags, using the first tag as
 * the root and filling each other tag from a caller map, so it depends on the constructor having
 * parsed. Parse errors are only printed and leave partial state: mapList may be null or short, and
 * count shows how many tags were recorded.
 */
package com.prilaria.zkungfu.util;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 类名称：ThridpartyVipExtXmlParser 类描述：
 */
//解析第三方VIP商家XML文件
public class ThridpartyVipExtXmlParser {
	WeakHashMap<String, String> getHashMap_xml;
	private WeakHashMap<String, String> xmlParserHashMap = null;//XML数据封装HashMap
	ArrayList<WeakHashMap<String, String>> mapList = null;
	/**
	 * Index of the last recorded tag, with -1 meaning none, so count + 1 is the number of tags
	 * recorded.
	 */
	private int count = -1;
	private String[] xmltapStrings;//XML数据封装String
	/**
	 * 创建XML解析对象并解析
	 * @param xmlString 要解析的XML字符串
	 */
	public ThridpartyVipExtXmlParser(String xmlString) {

		try {
			xmlParserHashMap = new WeakHashMap<String, String>();
			ExtParser(xmlString);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	/**
	 * 解析XML字符串，记录标签名并收集title与value节点
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void ExtParser(String xmlString) throws XmlPullParserException, IOException {

		mapList = new ArrayList<WeakHashMap<String, String>>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(xmlString));

		int eventType = xpp.getEventType();
		// Starts with 30 slots and doubles when full, e.g. recording the 31st tag grows the array
		// to 60.
		xmltapStrings = new String[30];
		while (eventType != xpp.END_DOCUMENT) {
			// If the event right after a start tag is not text, the text stored for that tag is
			// "0".
			String name = "0";
			if (eventType == xpp.START_TAG) {
				xmlParserHashMap = new WeakHashMap<String, String>();
				String tag = xpp.getName();
				if (count + 1 == xmltapStrings.length) {
					xmltapStrings = Arrays.copyOf(xmltapStrings, xmltapStrings.length * 2);
				}
				xmltapStrings[++count] = tag;
				// Advancing here consumes the event after the tag. A nested start tag found here
				// is handled on the next loop pass without another next() call.
				eventType = xpp.next();
				if (eventType == xpp.TEXT) {
					name = xpp.getText();
				}
				// Each title or value becomes its own single-entry map, so a title and its value
				// are adjacent entries in mapList rather than one map.
				if (tag.equals("title")) {
					
					xmlParserHashMap.put("title", name);
					mapList.add(xmlParserHashMap);
				}else if(tag.equals("value")){
					xmlParserHashMap.put("value", name);
					mapList.add(xmlParserHashMap);
				}
			} else {
				eventType = xpp.next();
			}
		}
	}

	/**
	 * 将HashMap数据转换成XML
	 * @param xmlHashMap
	 */
	public StringBuffer hashMapChangeXml(HashMap<String, String> xmlHashMap) {
		StringBuffer xmlStringBuffer = new StringBuffer();
		xmlStringBuffer.append("<");
		// If parsing failed before setup, xmltapStrings is null and this throws. If no tag was
		// recorded, slot 0 is null and is appended as the text "null".
		xmlStringBuffer.append(xmltapStrings[0]);
		xmlStringBuffer.append(">");
		
		// Tags after the root are written as flat siblings in recorded order, so nesting in the
		// source is lost and repeated tags are written again.
		for (int i = 1; i < count + 1; i++) {
			xmlStringBuffer.append("<");
			xmlStringBuffer.append(xmltapStrings[i]);
			xmlStringBuffer.append(">");
			
			// "image" elements are always written empty. Other tags take the map's value unless it
			// is null or exactly "flase".
			if (!xmltapStrings[i].equals("image")) {
				if (xmlHashMap.get(xmltapStrings[i]) != null
						&& !xmlHashMap.get(xmltapStrings[i]).equals("flase")) {
					xmlStringBuffer.append(xmlHashMap.get(xmltapStrings[i]));
				}
			}			
			
			xmlStringBuffer.append("</");
			xmlStringBuffer.append(xmltapStrings[i]);
			xmlStringBuffer.append(">");
		}
		xmlStringBuffer.append("</");
		xmlStringBuffer.append(xmltapStrings[0]);
		xmlStringBuffer.append(">");
		Log.v("vip_apply", "applyUserInfo: " + xmlStringBuffer);
		return xmlStringBuffer;
	}
	public ArrayList<WeakHashMap<String, String>> getMapList(){
		return this.mapList;
	}
}
