/*
 * Decides whether a refresh of the given type is due, based on a day stored for each type in the
 * system table.
 */
package com.prilaria.zkungfu.activity.util;

import android.app.Activity;

import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.Date;

public class TimerRefresh {
	/**
	 * Returns true only when a nonzero stored day gives a getQuot result of -1 or less against
	 * today, and in that case stores today as the new day. A type with no row gets today inserted
	 * and returns false, and a stored day of 0 also returns false.
	 */
	public static boolean refresh(Activity activity, String type) {
		SystemDBhelper systemDBhelper = new SystemDBhelper(activity,
				"SystemDBhelper", null, DWConstants.SQLLite_VERSION);
		String str;
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		str = SystemUtil.date_formate7.format(curDate);
		String today = str;
		boolean nameOrNot = systemDBhelper.getName(type);
		if (nameOrNot) {
			int day = systemDBhelper.selectday(type, "refresh");
			if (day != 0) {
				long days = SystemUtil.getQuot(
						Integer.toString(day), today);
				if ((int) days <= -1) {
					systemDBhelper.update(today, type, "refresh");
					return true;
				}
			}
		} else {
			systemDBhelper.insertsys(today, type, "refresh");
		}
		return false;
	}
}
