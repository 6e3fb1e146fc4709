/*
 * Static helpers shared across the app: XMPP IQ provider registration, a connectivity check,
 * switchable logging, and tolerant conversions. The conversions turn null, blank, "null" or
 * unparsable input into "", "0" or 0 instead of throwing. The date helpers parse and format with
 * the yyyy-MM-dd HH:mm:ss and yyyy-MM-dd patterns. The day-difference and countdown helpers return
 * 0 or "00:00:00" on any bad input rather than failing. There is no instance state; the only
 * shared objects are the two static formats and the Random.
 */
package com.prilaria.zkungfu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.dragonwalker.openfire.model.User;
import com.dragonwalker.openfire.model.UserDiscount;
import com.dragonwalker.openfire.model.UserStats;

import com.prilaria.zkungfu.xmpp.provider.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 类名称：SystemUtil
 * 类描述：系统公用方法：空值处理、类型转换、日期格式、距离、网络判断和日志
 */
public class SystemUtil {

	/**
	 * 日期格式 yyyy-MM-dd，与 getVipDateString 的输出一致
	 */
	public static final SimpleDateFormat date_formate5 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 日期格式 yyyyMMdd，刷新日期以整数保存并由 getQuot 比较
	 */
	public static final SimpleDateFormat date_formate7 = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 生成数据包ID
	 */
	public static final Random random = new Random();

	/**
	 * Registers every IQ provider under the element and namespace of the reply it parses. This is
	 * the one place where the namespaces are written down; the clients send the same ones.
	 */
	public static void systemInit() {
		// Smack's ProviderManager is a single process-wide registry, and a reply is matched to a
		// provider by its element and namespace when it arrives. This should therefore run before
		// the matching requests are sent. Several namespaces share one provider class, e.g.
		// dw:merchant and dw:merchant:details both parse with MerchantListIQProvider.
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "dw:address:dynamic:info", new AddressDynamicIQProvider());
		pm.addIQProvider("query", "dw:cache:date", new CacheIQProvider());
		// ApplyVipXMPPClient: the reply's <userVips><uvid/><vnumber/> becomes the message "uvid,vnumber"
		pm.addIQProvider("query", "dw:user:vip:apply", new CommonIQProvider());
		pm.addIQProvider("query", "dw:user:draw:prize", new DrawPrizeIQProvider());
		pm.addIQProvider("query", "dw:user:recommend", new FriendRecommendIQProvider());
		pm.addIQProvider("query", "dw:merchant:magazine", new MagezineIQProvider());
		pm.addIQProvider("query", "dw:merchant:category", new MerchantCategoryListIQProvider());
		pm.addIQProvider("query", "dw:union:relation", new MerchantCreditsListIQProvider());
		pm.addIQProvider("query", "dw:merchant", new MerchantListIQProvider());
		pm.addIQProvider("query", "dw:merchant:details", new MerchantListIQProvider());
		pm.addIQProvider("query", "dw:user:prized", new MerchantLotteryListIQProvider());
		pm.addIQProvider("query", "dw:merchant:all:branch", new MerchantOutletIQProvider());
		pm.addIQProvider("query", "dw:merchant:pay:discount", new MerchantPayDiscountIQProvider());
		pm.addIQProvider("query", "dw:merchant:pay:discount:details", new MerchantPayDiscountIQProvider());
		pm.addIQProvider("query", "dw:merchant:prize", new MerchantPrizeIQProvider());
		pm.addIQProvider("query", "dw:merchant:promotion", new MerchantPromotionIQProvider());
		pm.addIQProvider("query", "dw:vip:union:relation", new MerchantUnionListIQProvider());
		pm.addIQProvider("query", "dw:merchant:vip", new MerchantVipListIQProvider());
		pm.addIQProvider("query", "dw:user:vip", new MyVipListIQProvider());
		pm.addIQProvider("query", "dw:user:vip:query:only", new MyVipListIQProvider());
		pm.addIQProvider("query", "dw:user:thirdparty:vip", new MyVipListIQProvider());
		pm.addIQProvider("query", "dw:address:nearby:notice", new NoticeListIQProvider());
		pm.addIQProvider("query", "dw:address:visitor", new NoticeListIQProvider());
		pm.addIQProvider("query", "dw:user:contact", new PhoneBookListIQProvider());
		pm.addIQProvider("query", "dw:system:provider", new ProviderIQProvider());
		pm.addIQProvider("query", "dw:user:share", new ShateIQProvider());
		pm.addIQProvider("query", "dw:merchant:special:discount", new SpecialDiscountListIQProvider());
		pm.addIQProvider("query", "dw:user:stats", new StatisticsIQProvider());
		pm.addIQProvider("query", "dw:user:binding", new UserBindingIQProvider());
		pm.addIQProvider("query", "dw:user:discount", new UserDiscountListIQProvider());
		pm.addIQProvider("query", "dw:merchant:discount", new UserDiscountListIQProvider());
		pm.addIQProvider("query", "dw:user:ext:friends", new UserExtFriendsListIQProvider());
		pm.addIQProvider("query", "dw:user:friends", new UserFriendsListIQProvider());
		pm.addIQProvider("query", "dw:user:pay:discount", new UserPayDiscountIQProvider());
		pm.addIQProvider("query", "dw:user:prize", new UserPrizeListIQProvider());
		pm.addIQProvider("query", "dw:user:profile", new UserProfileIQProvider());
		pm.addIQProvider("query", "dw:user:search", new UserSearchListIQProvider());
		pm.addIQProvider("query", "dw:user:upload:vip", new UserUploadVipListIQProvider());
		// The one entry not keyed by "query": vCard replies use the element vCard in the
		// vcard-temp namespace.
		pm.addIQProvider("vCard", "vcard-temp", new VCardIQProvider());
		pm.addIQProvider("query", "dw:system:version", new VersionIQProvider());
		pm.addIQProvider("query", "dw:user:bind:vip", new VipBingListIQProvider());
		pm.addIQProvider("query", "dw:vip:info", new VipInfoIQProvider());
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isHaveNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo gives null when no network is up. That case and a network that is
		// present but not yet connected both return false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 打印日志，level 为 "e"、"w"、"d"、"v"，其余按 "i"；DWConstants.logSwitch 关闭时不输出
	 */
	public static void Log(String tag, String msg, String level) {
		if (!DWConstants.logSwitch) {
			return;
		}
		// String.valueOf makes a null tag or message the text "null", so neither is ever passed on
		// as null. A null or unknown level falls through to info.
		tag = String.valueOf(tag);
		msg = String.valueOf(msg);
		if ("e".equals(level)) {
			android.util.Log.e(tag, msg);
		} else if ("w".equals(level)) {
			android.util.Log.w(tag, msg);
		} else if ("d".equals(level)) {
			android.util.Log.d(tag, msg);
		} else if ("v".equals(level)) {
			android.util.Log.v(tag, msg);
		} else {
			android.util.Log.i(tag, msg);
		}
	}

	/**
	 * 打印异常日志
	 */
	public static void Log(Exception e) {
		if (DWConstants.logSwitch && e != null) {
			// Passing e as the third argument also logs its stack trace; a null message shows as
			// "null".
			android.util.Log.e("SystemUtil", String.valueOf(e.getMessage()), e);
		}
	}

	/**
	 * 方法名：前缀加上首字母大写的属性名，如 ("set", "imageSrc") 得到 "setImageSrc"
	 */
	public static String getMethodName(String prefix, String name) {
		if (name == null || name.length() == 0) {
			return prefix;
		}
		// A one-letter name such as "x" gives prefix + "X", since substring(1) is then empty.
		return prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * null 返回 ""，其余返回 toString()
	 */
	public static String isStrNull(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * null、空串或 "null" 返回 "0"，其余返回 toString()；用于之后按数字解析的 id
	 */
	public static String isStringNull(Object obj) {
		if (obj == null) {
			return "0";
		}
		String str = obj.toString();
		// Trimming is used only for the test. A value such as " 12 " is returned with its spaces
		// kept.
		if ("".equals(str.trim()) || "null".equals(str.trim())) {
			return "0";
		}
		return str;
	}

	/**
	 * null 返回 ""，其余返回 toString()
	 */
	public static String convertString(Object obj) {
		return isStrNull(obj);
	}

	/**
	 * null 或 "null" 返回 ""
	 */
	public static String isTypeNull(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 有值时为 true：不为 null、空串或 "null"
	 */
	public static boolean isNullJudge(Object obj) {
		if (obj == null) {
			return false;
		}
		String str = obj.toString().trim();
		return !"".equals(str) && !"null".equals(str);
	}

	/**
	 * 纬度、经度不为空且不为 0，地点名称不为空时为 true
	 */
	public static boolean isAddNull(Object latitude, Object longitude, Object name) {
		// The name is checked first and short-circuits the parsing. isDoubleNull maps unparsable
		// text to "0", so a latitude of "abc" fails the != 0 test just as a real 0 does.
		return isNullJudge(name) && isDNull(isDoubleNull(latitude)) != 0
				&& isDNull(isDoubleNull(longitude)) != 0;
	}

	/**
	 * null 或不能解析的文本为 0
	 */
	public static int isIntNull(String str) {
		int i = 0;
		if (str != null) {
			try {
				// The trim lets " 42 " parse as 42. "4.5", or a number beyond the int range,
				// throws NumberFormatException and leaves 0.
				i = Integer.parseInt(str.trim());
			} catch (NumberFormatException e) {
			}
		}
		return i;
	}

	/**
	 * null 或不能解析的文本为 0
	 */
	public static int getToInt(String str) {
		return isIntNull(str);
	}

	/**
	 * null 为 "0"，其余为 toString()
	 */
	public static String getInteger(Integer obj) {
		return obj == null ? "0" : obj.toString();
	}

	/**
	 * 同 isStrNull
	 */
	public static String getIsInteger(Object obj) {
		return isStrNull(obj);
	}

	/**
	 * null 或不能解析的文本为 0
	 */
	public static double isDNull(String str) {
		double d = 0;
		if (str != null) {
			try {
				// Anything Double.parseDouble accepts is taken, e.g. "1e3" gives 1000.0.
				d = Double.parseDouble(str.trim());
			} catch (NumberFormatException e) {
			}
		}
		return d;
	}

	/**
	 * 积分文本转为数字，null 或不能解析的文本为 0
	 */
	public static double isDouble(String str) {
		return isDNull(str);
	}

	/**
	 * 能解析为数字时返回其文本，否则返回 "0"
	 */
	public static String isDoubleNull(Object obj) {
		if (obj == null) {
			return "0";
		}
		String str = obj.toString().trim();
		try {
			// The parsed value is only a check. The trimmed text itself is returned, so " 22.5 "
			// gives "22.5".
			Double.parseDouble(str);
			return str;
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * 邮箱格式判断，用户名可以是数字（如QQ邮箱）
	 */
	public static boolean isEmail(String email) {
		return email != null && Pattern.matches(
				"[A-Za-z0-9][\\w.+-]*@[A-Za-z0-9][\\w-]*(\\.[A-Za-z0-9][\\w-]*)*\\.[A-Za-z]{2,}", email);
	}

	/**
	 * 手机号码判断：以1开头的11位数字
	 */
	public static boolean isCellphone(String phone) {
		// matches needs the whole string, so "+8613800000001" or a number with spaces fails. Only
		// the leading 1 and the length of 11 digits are checked.
		return phone != null && Pattern.matches("1[0-9]{10}", phone);
	}

	/**
	 * 图片地址：以 http 开头的原样返回，其余加上图片服务器前缀；null 或空串返回 ""
	 */
	public static String getImageSrc(String src) {
		if (src == null || "".equals(src)) {
			return "";
		}
		// startsWith("http") also keeps "https" addresses unchanged. Any other value is appended
		// directly to the prefix, so the path's own leading slash, if it has one, is the only
		// separator.
		if (src.startsWith("http")) {
			return src;
		}
		return "http://images.example/image" + src;
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss，不行再按 yyyy-MM-dd；null 或不能解析时返回 null
	 */
	public static Date getDate(String str) {
		if (str == null || "".equals(str.trim())) {
			return null;
		}
		try {
			// The full pattern is tried first; "2014-12-31" fails it and is then read by the
			// date-only pattern as midnight. SimpleDateFormat is lenient by default, so
			// "2014-13-01" rolls over into January 2015 instead of failing.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(str.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/**
	 * 会员卡的开始、结束时间，规则同 getDate
	 */
	public static Date getVipDate(String str) {
		return getDate(str);
	}

	/**
	 * 上传会员卡的时间，规则同 getDate
	 */
	public static Date getmerchantDate(String str) {
		return getDate(str);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss，null 返回 ""
	 */
	public static String getDateString(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 能按 getDate 解析的文本统一为 yyyy-MM-dd HH:mm:ss，其余原样返回（null 为 ""）
	 */
	public static String getDateString(String str) {
		Date date = getDate(str);
		if (date == null) {
			// Unparsable text passes through unchanged: "tomorrow" stays "tomorrow", while
			// "2014-12-31" becomes "2014-12-31 00:00:00".
			return isStrNull(str);
		}
		return getDateString(date);
	}

	/**
	 * 显示用日期 yyyy-MM-dd，null 返回 ""
	 */
	public static String getDateStringStr(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 保存到数据库的时间 yyyy-MM-dd HH:mm:ss，null 返回 ""
	 */
	public static String isDateNull(Date date) {
		return getDateString(date);
	}

	/**
	 * 会员卡日期 yyyy-MM-dd，可由 date_formate5 解析
	 */
	public static String getVipDateString(Date date) {
		return date_formate5.format(date);
	}

	/**
	 * 按系统设置显示日期和时间，null 返回 ""
	 */
	public static String dateToDateTime(Date date, Context context) {
		if (date == null) {
			return "";
		}
		// Which parts appear, and in what order, follow the device's locale and its 12/24-hour
		// setting.
		return DateUtils.formatDateTime(context, date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * 用户生日 yyyy-MM-dd，没有时返回 ""
	 */
	public static String getUserBirthday(User user) {
		if (user == null) {
			return "";
		}
		return getDateStringStr(user.getBirthday());
	}

	/**
	 * 优惠券的过期时间：使用结束时间，没有时返回 ""
	 */
	public static String getExpirationTime(UserDiscount userDiscount, Context context) {
		return getDateString(userDiscount.getUseEndTime());
	}

	/**
	 * 相差天数：date1 - date2，日期格式 yyyyMMdd；不能解析时为 0
	 */
	public static long getQuot(String date1, String date2) {
		try {
			// Division truncates toward zero: "20140102" against "20140101" gives 1. Any
			// exception, such as null or unparsable text, gives 0, which looks the same as two
			// equal dates.
			return (date_formate7.parse(date1).getTime() - date_formate7.parse(date2).getTime()) / 86400000L;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 相差天数：time1 - time2，时间格式 yyyy-MM-dd HH:mm:ss；不能解析时为 0
	 */
	public static long getQuot1(String time1, String time2) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Partial days are dropped. 2014-01-02 06:00:00 minus 2014-01-01 18:00:00 is 12 hours
			// and gives 0, and a span of minus 36 hours gives -1.
			return (df.parse(time1).getTime() - df.parse(time2).getTime()) / 86400000L;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 当前时间超过结束时间的天数，规则同 getQuot1
	 */
	public static long getQuot3(String time1, String time2) {
		return getQuot1(time1, time2);
	}

	/**
	 * 从 time 到 now 经过的时间 HH:mm:ss（两者都是 yyyy-MM-dd HH:mm:ss，可超过24小时，time 在 now 之后时为0）
	 */
	public static String addtiem1(String now, String time) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The span is taken in whole seconds and hours are not capped at 24, so 90061 seconds
			// formats as "25:01:01" (25 h, 61 s left is 1 min 1 s).
			long diff = (df.parse(now.trim()).getTime() - df.parse(time.trim()).getTime()) / 1000;
			if (diff < 0) {
				diff = 0;
			}
			return String.format("%02d:%02d:%02d", diff / 3600, diff % 3600 / 60, diff % 60);
		} catch (Exception e) {
			return "00:00:00";
		}
	}

	/**
	 * 倒计时 recLen 减去 HH:mm:ss 格式的 time，最小为 00:00:00
	 */
	public static String addtiem(String recLen, String time) {
		try {
			String[] r = recLen.trim().split(":");
			String[] t = time.trim().split(":");
			// Both texts are read as hours, minutes and seconds and subtracted in seconds:
			// "00:01:00" minus "00:00:01" is 59, shown as "00:00:59". Fewer than three parts
			// throws, and the catch turns that into "00:00:00".
			long left = Long.parseLong(r[0]) * 3600 + Long.parseLong(r[1]) * 60 + Long.parseLong(r[2])
					- (Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60 + Long.parseLong(t[2]));
			if (left < 0) {
				left = 0;
			}
			return String.format("%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60);
		} catch (Exception e) {
			return "00:00:00";
		}
	}

	/**
	 * 倒计时 recLen 减去一秒，最小为 00:00:00
	 */
	public static String addtiem(String recLen) {
		// Counts down by one second. At "00:00:00" it stays there because the negative result is
		// clamped to 0.
		return addtiem(recLen, "00:00:01");
	}

	/**
	 * 两点间的球面距离（米），参数顺序为 经度1, 纬度1, 经度2, 纬度2
	 */
	public static double getDistanceOfTwoPoints(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere: a and b are the latitude and longitude differences in
		// radians, and s is the central angle between the points.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// 6378137 m is the WGS-84 equatorial radius. One degree of longitude along the equator
		// therefore gives about 111319 m.
		return s * 6378137.0;
	}

	/**
	 * 显示距离：不足1000米显示米，其余显示一位小数的公里
	 */
	public static String getDistance(int distance) {
		// The meter branch also takes negative values. Locale.US keeps a dot as the decimal mark.
		// So 850 gives "850米", and 1250 gives 1.25, which rounds half up to "1.3公里".
		if (distance < 1000) {
			return distance + "米";
		}
		return String.format(Locale.US, "%.1f公里", distance / 1000.0);
	}

	/**
	 * 统计记录：用户、对象ID、类型（DWConstantVariable 中的 DISCOUNT、VIP 等）和次数
	 */
	public static UserStats getUserStats(int uid, int oid, int type, String count) {
		UserStats userStats = new UserStats();
		userStats.setUid(uid);
		userStats.setOid(oid);
		userStats.setType(type);
		userStats.setCount(count);
		return userStats;
	}
}
