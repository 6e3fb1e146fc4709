package com.prilaria.zkungfu.util;

/**
 * <p>Description: 用户登陆信息cookies变更名</p>
 */
public class SessionConstant {
	/**
	 * cookies键值-请求次数
	 */
	public static final String REQUEST_COUNT            = "REQUEST_COUNT";
	/**
	 * cookies键值-登陆用户
	 */
	public static final String LOGIN_USER               = "LOGIN_USER";
	/**
	 * cookies键值-登陆用户名
	 */
	public static final String LOGIN_USER_NAME          = "LOGIN_USER_NAME";
	/**
	 * cookies键值-登陆用户密码
	 */
	public static final String LOGIN_USER_PASS          = "LOGIN_USER_PASS";
	/**
	 * 注册成功
	 */
	public static final String REGISTER_SUCCESS         = "REGISTER_SUCCESS";
	/**
	 * 注册成功后以赠送VIP账号自动登陆
	 */
	public static final String REGISTER_SUCCESS_USER    = "REGISTER_SUCCESS_USER";
	/**
	 * 用户签名
	 */
	public static final String ROSTER_NAME              = "ROSTER_NAME_";
	/**
	 * 用户头像
	 */
	public static final String USER_IMAGE               = "USER_IMAGE_";
	/**
	 * 折扣提醒时间  
	 */
	public static final String USER_DISCOUNT_ALERT_METHOD = "USER_DISCOUNT_ALERT_METHOD";
	/**
	 * 商铺添加时请求地址参数
	 */
	public static final String ADDRESS_QUERY_VALUE      = "ADDRESS_QUERY_VALUE";
	/**
	 * android资源目录
	 */
	public static final String ANDROID_RESOURCE      = "android";
}
