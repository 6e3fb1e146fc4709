/*
 * A process-wide singleton that remembers which third-party site the login page chose. It copies
 * that site's app key and secret into the system properties that the Weibo client reads.
 */
package com.prilaria.zkungfu.util;

/**
 * 第三方登录的配置：登录页选的微博（sina、qq、sohu、wangyi）和它的应用key，
 * key 设为微博客户端读取的系统属性（weibo4j.oauth.consumerKey/consumerSecret）
 */
public class ConfigUtil {

	private static ConfigUtil instance;

	private String curWeibo = "";

	private ConfigUtil() {
	}

	/**
	 * Synchronized, so two first calls cannot create two instances.
	 */
	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}

	public void initQqData() {
		setConsumer("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	public void initSohuData() {
		setConsumer("YOUR_SOHU_APP_KEY", "YOUR_SOHU_APP_SECRET");
	}

	public void initWangyiData() {
		setConsumer("YOUR_WANGYI_APP_KEY", "YOUR_WANGYI_APP_SECRET");
	}

	/**
	 * Every init call overwrites the same two properties, so only the last site set up is in
	 * effect; curWeibo is only logged.
	 */
	private void setConsumer(String key, String secret) {
		SystemUtil.Log("ConfigUtil", "weibo " + curWeibo, "v");
		System.setProperty("weibo4j.oauth.consumerKey", key);
		System.setProperty("weibo4j.oauth.consumerSecret", secret);
	}
}
