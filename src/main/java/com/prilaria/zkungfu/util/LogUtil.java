/*
 * Prefixes log messages with the caller's simple class name and sends them through SystemUtil.Log
 * under one fixed tag, at info or debug level.
 */
package com.prilaria.zkungfu.util;

/**
 * 类名称：LogUtil 类描述：日志输出工具
 */
public class LogUtil {

	private static final String TAG = "OATUTHTEST";

	/**
	 * 打印INFO信息到日志
	 * 
	 * @param o
	 * @param msg
	 */
	public static void i(Object o, String msg) {
		String cName = getClassName(o);
		SystemUtil.Log(TAG, cName + " " + msg, "i");
	}

	/**
	 * 打印DEBUG信息到日志
	 * 
	 * @param c
	 * @param msg
	 */
	public static void d(Object c, String msg) {
		String cName = getClassName(c);
		SystemUtil.Log(TAG, cName + " " + msg, "d");
	}

	private static String getClassName(Object o) {
		Class<? extends Object> c = o.getClass();
		// Keeps the part after the last dot, e.g. "a.b.Outer$Inner" gives "Outer$Inner". A null
		// object throws here.
		String tmp[] = c.getName().split("\\.");
		return tmp[tmp.length - 1];
	}

}
