/*
 * Central store of app-wide configuration as static fields: server and file-transfer connection
 * settings, version labels, remote config and service addresses, activity names as strings, keys
 * naming database helpers, notice, follow and validity codes, an invite message, and logging and
 * push switches. Final String and primitive fields with literal values are compile-time constants
 * that Java copies into each class using them, so a changed value reaches a class only when that
 * class is recompiled. The Integer fields are boxed objects rather than such constants. A handful
 * of URL fields and the switches are mutable statics shared across the process.
 */
package com.prilaria.zkungfu.util;

public class DWConstants {
	
	//服务器地址
	public static final String DRAGONWALKER_HOST = "deals-portal.example";   //正式地址
	//服务器域
	public static final String DRAGONWALKER_DOMAIN = "deals-portal.example";
	//服务器端口
	public static final Integer DRAGONWALKER_PORT = 5222;
	//服务器用户名
	public static final String DRAGONWALKER_USER = "admin";
	//服务器密码
	public static final String DRAGONWALKER_PASS = "YOUR_SERVER_PASSWORD" ;
	
	//应用内广播权限(签名级)，只有本应用发出的广播能送到它的接收器
	public static final String BROADCAST_PERMISSION = "com.prilaria.zkungfu.activity.permission.BROADCAST";

	/**
	 * Kept separate from the other host constants even though the value matches, so changing one
	 * does not move the other.
	 */
	public static final String FTPHOSTNAME = "deals-portal.example";
	public static final String FTP_LOGINNAME = "YOUR_FTP_USER";
	public static final String FTP_LOGINPASS = "YOUR_FTP_PASSWORD";
	//版本信息
	public static final String VERSION = "a_zkungfu_1.0";
	//XMPP版本信息
	public static final String XMPP_VERSION_NUM = "1.5";
	//apk版本号
	public static final String VERSION_NUM = "1.0";
	
	/**
	 * The config addresses below repeat this base in full instead of building on it, so moving the
	 * base means editing each one.
	 */
	public static final String STATUSNET_HOST = "http://deals-portal.example/image";
	public static final String UPDATEURL = "http://deals-portal.example/image/config/zkungfu_version.xml";
	
	//数据库名字
	public static final String DATABASE_NAME = "dwcache";
	/**
	 * Activity names are kept as plain strings, and nothing ties them to the classes, so renaming
	 * an activity class leaves these values unchanged.
	 */
	public static final String MYVIPACTIVITY = "MyVipActivity";
	public static final String MERCHANTVIPACTIVIY = "MerchantVIPActivity";
	/**
	 * Alias of MERCHANTVIPACTIVIY; both hold the same string, so code using either name matches
	 * the same activity.
	 */
	public static final String MERCHANT_VIP_CLASS = MERCHANTVIPACTIVIY;
	public static final String MERCHANTVIPIMAGEACTIVITY = "MerchantVIPImageActivity";
	public static final String VIPBANDINGCLASS = "VipBandingActivity";
	public static final String USERVIPIMAGEACTIVITY = "UserVIPImageActivity";
	public static final String MYMERCHANTDISCOUNTLISTACTIVITY = "MyMerchantDiscountListActivity";
	public static final String NEWSACTIVITY = "NewsActivity";
	public static final String ACCOUNTBINDINGACTIVITY = "AccountBindingActivity";
	public static final String FEEDBACKACTIVITY = "FeedBackActivity";
	public static final String CHANGEPWDACTIVITY = "ChangePWDActivity";
	public static final String ABOUTUSACTIVITY = "AboutUSActivity";
	public static final String USERINFOACTIVITY = "UserInfoActivity";
	public static final String NEARBYDISCOUNTACTIVITY = "NearbyDiscountActivity";
	public static final String SPECIALDISCOUNTACTIVITY = "SpecialDiscountActivity";
	public static final String SPECIALDISCOUNTDETAILVIEWACTIVITY = "SpecialDiscountDetailViewActivity";
	/**
	 * Ends in the middle of a file name, so it works only as a prefix with a suffix appended.
	 */
	public static final String VIPINDUSTRY = "http://deals-portal.example/image/config/vip_";
	
	public static final String CITYEURL = "http://deals-portal.example/image/config/city.xml";
	
	//我的联系人初始化类
	public static final String USERROSTERSTABBARACTIVITY = "UserRostersTabBarActivity";
	//我的联系人聊天类
	public static final String USERROSTERCHATACTIVITY = "UserRosterChatActivity";
	//红包活动类
	public static final String PAYDISCOUNTTABBARACTIVITY = "PayDiscountTabBarActivity";
	//添加好友类
	public static final String ADDFRIENDSACTIVITY = "AddFriendsActivity";
	//账号添加好友类
	public static final String SEARCHACCOUNTADDFRIENDACTIVITY = "SearchAccountAddFriendActivity";
	//MAIL添加好友类
	public static final String SEARCHMAILFRIENDACTIVITY = "SearchMAILFriendActivity";
	//MSN添加好友类
	public static final String SEARCHMSNFRIENDACTIVITY = "SearchMSNFriendActivity";
	//地址类
	public static final String ADDRESSACTIVITY = "AddressActivity";
	
	//友情推荐
	public static final String FRIENDRECOMMENDACTIVITY = "FriendRecommendActivity";
	
	public static final String FAVORITESDISCOUNTACTIVITY = "FavoritesDiscountActivity";
	
	public static final String NEARBYNOTICEACTIVITY = "NearbyNoticeActivity";
	
	
	
	//资料表
	public static final String MERCHANT_CATEGORY = "merchantCategoryDBHelper";  //分类表
	public static final String MERCHANT_URL = "merchantUrlDBHelper";            //商户URL表
	public static final String CITYSELECT = "userCitySelectDBHelper";  //选择城市
	public static final String NEWS = "newsDBHelper";  //咨讯
	public static final String MAGEZINE="magezineDBHelper";  //杂志
	public static final String OUT_LINE_JOB = "OutLineJobDBHelper";  //登录离线
	public static final String MESSAGE_SERVICE = "MessageServiceDBHelper";  //消息离线
	public static final String LASTUPDATETIME = "lastUpdateTimeDBHelper";  //最后更新时间
	public static final String SYSTEM_DB = "SystemDBhelper";  //系统默认设置

	public static final String STATISTICS_DB = "statisticsDBHelper";  //统计数据库
	public static final String USER_PAY = "userPayDiscountDBHelper"; //用户收费优惠表
	public static final String MERCHANTDISCOUNT_PAY = "merchantPayDiscountDBHelper"; //商户收费优惠表
	public static final String USER_PHONEBOOK = "userPhoneBookDBHelper"; //用户通讯录表
	public static final String USER_PHONEBOOK_ID = "userPhoneBookMaxDBHelper"; //最大ID表
	public static final String USER_ROSTERS = "userRostersDBHelper"; //我的联系人表
	public static final String USER_ROSTER_CHAT="userRosterChatDBHelper";    //联系人聊天表
	public static final String MEDALS="medalsDBHelper";          //勋章表
	public static final String MANORS="manorsDBHelper";          //庄园表
	public static final String ADDRESS_MANOR="addressManorDBHelper";
	public static final String USER_MERCHANT="userMerchantDBHelper";       //个人商户表
	public static final String USER_CHECKINS="userCheckinsDBHelper";       //到访记录表
	
	/**
	 * Carries the same comment as USER_CHECKINS but a different key string, so the two keys never
	 * match each other.
	 */
	public static final String VISITORS="visitorsDBHelper";       //到访记录表
	public static final String NEARBY_DISCOUNT="nearbyDiscountDBHelper";       //附近优惠表
	public static final String SPECIAL_DISCOUNT="specialDiscountDBHelper";       //极品优惠表
	public static final String NEARBY_NOTICE="nearbyNoticeDBHelper";       //动态表
	public static final String NEARBY_MERCHANT="nearbyMerchantDBHelper";       //附近商户表
	public static final String HOT_DISCOUNT = "hotDiscountDBHelper";            //本地热门优惠
	public static final String HONGKONG = "hongkongDBHelper";          //所有港币优惠
	public static final String MERCHANTPRIZES = "merchantPrizesDBHelper";      //商户奖券表
	public static final String MERCHANTPROMOTION = "merchantpromotionDBHelper";  //商家推广表
	public static final String MERCHANT_VIP = "merchantsVipDBHelper";        //所有会员
	public static final String HOTMERCHANTVIP = "hotMerchantVipDBHelper";    //本地热门会员
	public static final String HOTMERCHATVIPCOLLOCTION = "hotMerchantVipColloctionDBHelper"; //已收藏热门会员表
	public static final String USER_DISCOUNT = "userDiscountDBHelper";  //用户已使用优惠表
	public static final String USER_VIP = "uservipDBHelper";             //用户申请VIP表
	public static final String Add_MY_VIP = "addMyVipDBHelper";
	public static final String USERUPLOAD_VIP = "userUploadVipDBHelper";             //用户上传VIP表
	public static final String USERPRIZE = "userPrizeDBHelper";    //用户奖品表
	public static final String WINPRIZE = "winPrizeDBHelper";
	public static final String MERCHAN_CREDITS = "merchantCreditsDBHelper";   //商家积分表
	public static final String ZKUNGFUAWARD = "ZkungfuAwardDBHelper";   //功夫币积分表
	public static final String DISCOUNT_FAVORITES = "discountFavoritesDBHelper";   //优惠收藏表
	public static final String FAVORITES = "favoritesDBHelper";
	/**
	 * Tab tags rather than DBHelper keys, though they sit among them.
	 */
	public static final String MERCHANT_TAB= "merchant_tab";
	public static final String REGISTER_TAB= "register_tab";
	public static final String SETTINGS_TAB = "settings_tab";
	public static final String MERCHANTUNION = "merchantUnionDBHelper";
	public static final String ADDMERCHANTUNION = "addMerchantUnionDBHelper";
	public static final String DELMERCHANTUNION = "delMerchantUnionDBHelper";
	public static final String ROSTER = "rosterDBHelper";
	public static final String CURRENT_USER = "currentUserDBHelper";
	
	public static final String MERCHANTOUTLET_DB = "merchantOutletDBHelper";
	/**
	 * Differs from FOOD_MENU by one letter, foodsMenu against foodMenu, so the two are easy to
	 * swap by mistake.
	 */
	public static final String FOODSMENU_DB = "foodsMenuDBHelper";  //菜品表
	public static final String FOOD_MERCHANT = "foodMerchantDBHelper"; //餐厅表
	public static final String FOOD_FAST = "fastFoodDBHelper";  //快餐表
	public static final String FOOD_MENU = "foodMenuDBHelper"; //分类小吃表
	public static final String FOOD_INFO = "foodinfoDBHelper";
	/**
	 * A String, not a boolean, so code must compare its text; it holds "false".
	 */
	public static final String SYSTEM_IS_DEBUG = "false";
	public static final String USERMANORACTIVITY = "UserManorActivity";
	/**
	 * Notice types take 1, 2, 3 and 5; no type here uses 4.
	 */
	public static final int NOTICE_TYPE_CHECKIN = 3;//签到类型
	public static final int NOTICE_TYPE_COMMENT = 1;//评论类型
	public static final int NOTICE_TYPE_SHOUT = 2; //广播类型
	public static final int NOTICE_TYPE_DISCOUNT = 5;//优惠类型
	/**
	 * NOTICE_IS_LOCAL and IS_SYNC both equal 1, so a bare 1 cannot tell which flag was meant.
	 */
	public static final int NOTICE_IS_LOCAL =1;//本地动态
	public static final int IS_SYNC = 1;
	public static final String USERCHECKINSACTIVITY = "UserCheckinsActivity";
	
	//数据库版本
	public static final Integer SQLLite_VERSION = 1;
	
 	public static final String GOOGLE_MAP_URL = "http://deals-portal.example/map.html";  //地图地址

	public static final String VIPAPPLYINFO_DB = "userVipApplyInfoDBHelper";
	
	public static final String USERPRIZEACTIVATIONTIME = "userPrizeActivationTimeDBHelper";
	public static final String LOTTERYINFO = "lotteryInfoDBHelper";
	public static final String LOTTERYNUMBER = "lotteryNumberDBHelper";
	
	//积分广场
	public static final String MERCHANTVIPBIT = "merchantVipBitDBHelper";

	//忘记密码链接
	public static final String FORGET_PWD_FROM = "http://m.deals-portal.example/signupforgetpwdfrom";
	
	/**
	 * Wrapped in CDATA so the HTML anchors and line breaks travel through XML unescaped. The
	 * sign-up address appears twice, once as the link target and once as visible text, so an edit
	 * must change both.
	 */
	public static final String USER_EXT_INVITE_MESSAGE = "<![CDATA[邀请您加入惠享街，" +
			"点击<a href='http://m.deals-portal.example/signupform'>这里</a>注册。" +
			"<br/>如果不能使用上面的链接，请您粘贴下面的地址到您的浏览器地址栏，进行操作" +
			"<br/><a href='http://m.deals-portal.example/signupform'>http://m.deals-portal.example/signupform</a>]]>";
	
	public static final String FRIENDRECOMMEND = "friendrecommendDBHelper";
	
	//支付URL
	public static final String PAY_NOTIFY_URL = "http://deals-portal.example/notify_url.jsp";
	
	public static final String THIRDPARTYVIP="thirdpartyVipDBHelper";  //能获取的第三方会员
	public static final String MERCHANT_VIP_INFO="vipInfoDBHelper";  //用户申请VIP卡使用

	public static final String DELETEUSERPRIZE = "DeleteUserPrize";
	/**
	 * DELLOACALVIP is the delete counterpart of the SaveUserUploadVip and UpdateUserUploadVip type
	 * names in DWConstantVariable.
	 */
	public static final String DELLOACALVIP = "DeleteUserUploadVip";
	public static final String DELRECOMMEND = "DeleteRecommend";
	/**
	 * Unlike the other delete names, these two drop the Delete prefix and name only the item kind.
	 */
	public static final String DelTypeUserPayDiscount="UserPayDiscount";   //删除收费优惠卷
	public static final String DelTypeUserVip="UserVip";   //删除vip卡

	/**
	 * These URL and type fields are not final, so any code can repoint them at run time and the
	 * new value holds for the whole process.
	 */
	public static String ANDOIR_SC = "http://sc.hiapk.com/Download.aspx?aid=51&sc=1";
	/**
	 * Ends with an open query parameter, so the value is appended directly after it.
	 */
	public static String PHONE_REGISTER = "http://deals-portal.example/sendSMSService?mobiles=";
	public static String PHONE_REGISTER_TYPE ="0";
	
	/**
	 * Non-final, unlike REC_STATUS_A, so it can be reassigned at run time.
	 */
	public static String REC_STATUS_I = "I";//mode
	public static final String REC_STATUS_A = "A";
	/**
	 * Each ends with an open query parameter, so the id is appended straight after the equals
	 * sign.
	 */
	public static String WEIXIN_DISCOUNT = "http://m.deals-portal.example/discountdetails?mcdid=";
	public static String WEIXIN_VIP = "http://m.deals-portal.example/vipdetails?vid=";
	public static final String ERROR_EMAIL = "system@deals-portal.example";
	/**
	 * Ends with the query separator, so parameters are appended without a leading question mark.
	 */
	public static String PAA_SERVER_URL = "http://deals-portal.example/unionpayxml?";
	public static String BUY_SERVER_URL_ = "http://deals-portal.example/buyunionpayxml?";
	
	
	//邮箱
	public static final String[] SUPPORT_MAIL_PROVIDER = {"sohu.com","163.com","gmail.com","sina.com","sina.cn"};
	
	/**
	 * Boxed Integers: == between them compares objects, which works for 0 to 3 only because boxing
	 * caches small values, so equals is the steady choice.
	 */
	public static final Integer TRACK_FOLLOW_STATUS_APPLICATION = 0;//历史状态
	public static final Integer TRACK_FOLLOW_STATUS_CONFIRM = 1;
	public static final Integer TRACK_FOLLOW_STATUS_REJECT = 2;
	public static final Integer TRACK_FOLLOW_STATUS_REMOVE = 3;
	
	/**软件退出状态token**/
	public static final String TRACK_CENTER_STATUS_VALIDATE = "0";        //有效
	public static final String TRACK_CENTER_STATUS_INVALIDATE = "1";      //无效
	
	
	//日志开关
	public static boolean logSwitch = true;
	/**
	 * Mutable switches shared across the process; pushSwitch alone starts off.
	 */
	public static boolean httpSwitch = true;
	public static boolean pushSwitch = false;
	public static final String CALLBACK = "tencentauth://auth.qq.com";
	/**
	 * Same name and value as DWConstantVariable.mAppid, but this one is final and separate, so
	 * assigning the other leaves it unchanged.
	 */
	public static final String mAppid = "YOUR_APP_ID";
}
