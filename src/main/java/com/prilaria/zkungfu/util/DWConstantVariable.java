/*
 * Holds app-wide values as static fields: fixed codes for verification ways, activity kinds,
 * coupon and card kinds, offer keys and list sections, beside mutable login flags, tokens, held
 * button references and a target activity class. The mutable fields exist once per process, so a
 * write from one screen is seen by all the others, and nothing here resets them.
 */
package com.prilaria.zkungfu.util;

import android.widget.Button;
import android.widget.ImageButton;

import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.weibo.sdk.android.Oauth2AccessToken;

public class DWConstantVariable {
	
	public static final String DAV="活动";
	/**
	 * The four VWAY codes are distinct ints 0 to 3, usable as switch cases.
	 */
	public static final int VWAYID = 0;
	public static final int VWAYPHONE = 1;
	public static final int VWAYWEIBO = 2;
	public static final int VWAYWEIXIN = 3;
	public static final String MERCHANTNAME="zkungfu";
	public static String listenString=null;
	public static boolean paydisCountDelBoolean = false;
	public static boolean vipConsumeBoolean = false;
	/**
	 * The Button and ImageButton fields start null until some code assigns one, so readers must
	 * check for null before calling them.
	 */
	public static Button payDiscountDelButton = null;
	public static ImageButton isLocalVipButton = null;
	public static Button phoneaddfrendisButton = null;
	public static Button favroitesDelButton = null;
	public static boolean FavroitesDelButton = false;
	public static Button faveroitesdisDelButton = null;
	public static boolean FavroitesdisDelButton = false;
	public static Button favroitesDelButton_1 = null;
	public static boolean isLoadfavorites = false;
	public static boolean updatamain = false;
	public static String newsum = "";
	public static String newvid = "";
	public static String mAppid = "YOUR_APP_ID";
	public static String mAccessToken = "";
	public static String mOpenId = "";
	public static String weibotype = "";
	public static boolean weibologin = false;
	public static boolean splashlogin = false;
	public static String securitycode = "";
	public static int logintype =1;
	public static boolean isKeyDown = false;
	public static boolean ishave = false;
	public static boolean VipSucessButton = false;
	public static boolean isLogin = false;
	public static boolean isDeliverPrize = false;
	public static boolean isShare = false;
	public static Oauth2AccessToken accessToken;
	
	public static String ZKUNGFUID="";
	/**
	 * These boxed Boolean flags start false and unbox in conditions, which throws
	 * NullPointerException if one is ever set to null.
	 */
	public static Boolean isFinish=false;
	public static Boolean isResLogin=false;
	public static Boolean isAdvPush=false;
	
	/**
	 * Non-final, so it starts as MainPageTabActivity.class but can be reassigned to another class
	 * at run time.
	 */
	public static Class<?> isClass =  MainPageTabActivity.class;
	public static boolean isZkungfu = false;
	
	/**
	 * The only non-static field, so unlike everything else here it exists separately in each
	 * instance of this class.
	 */
	ImageButton deleteButton;  //删除按钮
	
	//活动
	public static final int DISCOUNT = 1;   //优惠
	public static final int VIP = 2;  		//会员
	public static final int HKDISCOUNT = 3;  		//港卡优惠
	public static final int PAYDISCOUNT = 4;  		//付费优惠
	public static final int SPECIALDISCOUNT = 5;     //极品优惠
	public static final int MENUDISCOUNT = 6;  //菜单优惠
	public static final int MERCHANT = 7;    //商铺
	public static final int STARTUSE = 8;    //启用VIP卡
	public static final int ENDUES = 9;    //停用VIP卡
	
	
	//优惠卷,积分,VIP礼品
	public static final String COUPON="0";
	/**
	 * These codes are Strings, so compare them with equals; the same digit recurs across groups,
	 * for example "2" for both INTEGRAL and PRESENTVIP.
	 */
	public static final String INTEGRAL="2";
	public static final String VIPCODE="3";
	public static final String RECOMMENDPOSTER="4";
	public static final String RECOMMENDMAGEZINE="5";
	public static final String RECOMMENDBUY="6";
	public static final String MADV="9";
	
	//vip卡 转赠优惠卷 绑定vip卡  
	public static final String VIPCARD ="1";
	public static final String PRESENTVIP="2";
	public static final String SHAREVIP="3";
	/**
	 * Equal to VIPCARD, so a value of "1" matches both names.
	 */
	public static final String RECOMMENDVIP="1";
	public static final String PRESENTBUY = "7";
	public static final String PRESENTPRIZE ="8";
	
	//offer
	public static final String TYPE = "function";
	public static final String STYLE = "group";
	public static final String TEXT = "text";
	public static final String IMAGE = "image";
	/**
	 * The digit keys run MNAME "4", TEL "5", MDESC "6", ADDRESS "7", INTENT "8"; the other offer
	 * keys are words.
	 */
	public static final String MNAME = "4";
	public static final String MDESC = "6";
	public static final String ADDRESS = "7";
	public static final String INTENT = "8";
	public static final String TEL = "5";
	
	//commercial view list
	public static final String MERCHANTOUTLET="100";
	public static final String MERCHANTNUIO="101";
	public static final String LOTTERY = "102";
	public static final String MAGAZINE = "103";
	public static final String INTEGRALEXCHANGE = "104";
	
	//other
	public static final String APPLYSTATS="12";
	public static final String VIPINFO="10";
	public static final String USERINFO="11";
	
	/**
	 * Reuses "9", the value of MADV.
	 */
	public static final String ACTIVATEVIP = "9";
	public static final String SAVEUPLOADVIPTYPE ="SaveUserUploadVip";   //上传vip服务类型
	public static final String UPDATEUPLOADVIPTYPE ="UpdateUserUploadVip";   //更新上传vip服务类型
	public static final String IMAGEPBM="34";
}
