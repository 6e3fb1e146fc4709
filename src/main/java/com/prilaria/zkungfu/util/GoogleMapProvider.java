/*
 * Queries a map search service for places matching a text query near a point, with the results
 * returned as KML, and turns each result into a GoogleAddress with name, address, coordinates and
 * a rounded distance label. getMapURL builds the request for both paths: getMapAddress parses the
 * response with dom4j, while getAddress fetches the raw body as a string. getMapAddress swallows
 * every error and returns whatever entries it built before the failure. getAddress returns an
 * empty string on a non-200 reply or an IO error.
 */
package com.prilaria.zkungfu.util;

import com.prilaria.zkungfu.model.GoogleAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 类名称：GoogleMapProvider
 * 类描述：根据谷歌KML地图API取得用户当前区域内的地址
 */
public class GoogleMapProvider {
	/**
	 * 根据谷歌KML地图API取得用户当前区域内的地址
	 * @param query 条件
	 * @param longitude 当前经度
	 * @param latitude 当前纬度
	 * @param start 查询记录开始条数
	 * @return List<GoogleAddress> 返回对象集合
	 */
	public static List<GoogleAddress> getMapAddress(String query,double longitude,double latitude,int start){
		List<GoogleAddress> address = new ArrayList<GoogleAddress>();
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity reference resolves to empty input, so the parser never
				// fetches DTDs or other resources named in the response.
				return new InputSource(new StringReader(""));
			}
		});
		try {
			Document document = reader.read(getMapURL(query, longitude, latitude, start));
			Element root =document.getRootElement();
			Element folder = root.element("Folder");
			// A response without a Folder element yields an empty list rather than an error.
			if(folder!=null){
				List<Element> places = folder.elements("Placemark");
				for (Element node : places) {
					GoogleAddress add = new GoogleAddress();
					// A Placemark missing name, address or Point throws here, which ends the loop
					// and drops that place and all later ones.
					add.setName(node.element("name").getText());
					add.setLocation(node.element("address").getText());	
					// KML coordinates list longitude first, then latitude, comma-separated; e.g.
					// "116.4,39.9,0" gives longitude 116.4 and latitude 39.9.
					String lnglat = node.element("Point").element("coordinates").getText();
					String[] la = lnglat.split(",");
					add.setLongitude(Double.parseDouble(la[0]));
					add.setLatitude(Double.parseDouble(la[1]));
					double distancePoint = SystemUtil.getDistanceOfTwoPoints(longitude, latitude, Double.parseDouble(la[0]), Double.parseDouble(la[1]));
					// Distances under 1000 get the fixed under-one-kilometre label. Larger ones
					// are truncated to whole kilometres, e.g. 2750 becomes "2公里".
					if(distancePoint<1000){
						add.setDistance("小于1公里");
					}else{
						add.setDistance(((int)(distancePoint/1000))+"公里");
					}
					address.add(add);
				}
			}
		} catch (Exception e) {SystemUtil.Log(e);}
		return address;
	}
	
	/**
	 * 根据谷歌KML地图API取得用户当前区域内的地址
	 * @param query 条件
	 * @param longitude 当前经度
	 * @param latitude 当前纬度
	 * @param start 查询记录开始条数
	 * @return String 返回完整的xml数据
	 */
	public String getAddress(String query,double longitude,double latitude,int start) throws Exception{
		String xmlResultString = "";
		HttpURLConnection urlCon = null;
		InputStreamReader input = null;
		try {
			URL url = getMapURL(query, longitude, latitude, start);
			urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setRequestMethod("GET");
			urlCon.setDoOutput(true);
			// Only a 200 reply is read; any other status returns the initial empty string.
			if (urlCon.getResponseCode() == 200) {
				input = new InputStreamReader(urlCon.getInputStream(),"UTF-8");
				BufferedReader in = new BufferedReader(input);
				String tempString = "";
				StringBuffer xmlStrBuffer = new StringBuffer();
				// readLine strips line breaks, so the lines are joined with no separators.
				while ((tempString = in.readLine()) != null) {
					xmlStrBuffer.append(tempString);
				}
				in.close();
				input.close();
				xmlResultString = SystemUtil.isStrNull(xmlStrBuffer);
			}
		} catch (IOException e) {
			SystemUtil.Log(e);
		}finally{
			if(urlCon!=null)
				urlCon.disconnect();
		}
		return xmlResultString;
	}
	
	private static URL getMapURL(String query,double longitude,double latitude,int start) throws Exception{
		// The query is URL-encoded as UTF-8. A null query throws before any request is made.
		String q = URLEncoder.encode(query,"UTF-8");
		// near takes latitude before longitude, the reverse of this method's parameter order. The
		// radius is fixed, and start selects the first result to return.
		URL url = new URL("http://ditu.google.com/maps?near="+latitude+","+longitude+"&radius=5.0&f=q&source=s_q&output=kml&hl=zh-CN&geocode=&q="+q+"&start="+start);
		return url;
	}
}
