/*
 * Keeps the chosen city name in the system table and its numeric id, looked up by name in the city
 * table. Both are held in two static fields that other screens read. selectCityValue loads both
 * from the database, updateCityValue saves a new name and refreshes the id, and selectCityid only
 * refreshes the id from the name already held.
 */
package com.prilaria.zkungfu.activity.util;

import android.app.Activity;

import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.db.helper.UserCitySelectDBHelper;
import com.prilaria.zkungfu.util.DWConstants;

/**
 * 用户选择的城市：城市名存在系统表（name "currentcity"，type "city"），
 * 城市id（citycode）从城市表按城市名查出；两者同时放在静态变量里供各页面使用
 */
public class CityUtil {

	/**当前城市名，没有选择时为""*/
	public static String city = "";

	/**当前城市id，不知道时为0（查询不按城市过滤）*/
	public static int id = 0;

	/**
	 * 读取保存的城市，没有时为""
	 */
	public static String selectCityValue(Activity activity) {
		SystemDBhelper systemDBhelper = new SystemDBhelper(activity.getApplicationContext(),
				DWConstants.SYSTEM_DB, null, DWConstants.SQLLite_VERSION);
		city = systemDBhelper.selectValue("currentcity", "city");
		id = getCityid(activity, city);
		return city;
	}

	/**
	 * 保存选择的城市
	 */
	public static void updateCityValue(Activity activity, String cityName) {
		SystemDBhelper systemDBhelper = new SystemDBhelper(activity.getApplicationContext(),
				DWConstants.SYSTEM_DB, null, DWConstants.SQLLite_VERSION);
		// When the stored value reads as empty the name is inserted; otherwise the existing row is
		// updated.
		if ("".equals(systemDBhelper.selectValue("currentcity", "city"))) {
			systemDBhelper.insertsys(cityName, "currentcity", "city");
		} else {
			systemDBhelper.update(cityName, "currentcity", "city");
		}
		// The static fields change after the save, so they match what the next selectCityValue
		// would read.
		city = cityName;
		id = getCityid(activity, city);
	}

	/**
	 * 按当前城市名读取城市id
	 */
	public static int selectCityid(Activity activity) {
		// Uses the name already in city without reading the system table, so selectCityValue or
		// updateCityValue should run first.
		id = getCityid(activity, city);
		return id;
	}

	/**
	 * A new helper is opened for every lookup.
	 */
	private static int getCityid(Activity activity, String cityName) {
		UserCitySelectDBHelper userCitySelectDBHelper = new UserCitySelectDBHelper(
				activity.getApplicationContext(), DWConstants.CITYSELECT, null,
				DWConstants.SQLLite_VERSION);
		return userCitySelectDBHelper.selectCityiId(cityName);
	}
}
