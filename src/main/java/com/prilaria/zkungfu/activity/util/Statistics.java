/*
 * Reports a UserStats record to the server with today's date string, and instead keeps it in the
 * local statistics table when the request cannot be sent.
 */
package com.prilaria.zkungfu.activity.util;

import android.app.Activity;
import android.content.Context;

import com.dragonwalker.openfire.model.UserStats;
import com.prilaria.zkungfu.activity.StatisticsHandler;
import com.prilaria.zkungfu.activity.db.helper.StatisticsDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.StatisticsXMPPClient;

import java.util.Date;

public class Statistics {	
	public static void statistics(Activity activity, UserStats userStats,Context context) {
		StatisticsDBHelper statisticsDBHelper = new StatisticsDBHelper(
				activity, "statisticsDBHelper", null, DWConstants.SQLLite_VERSION);
		StatisticsHandler statHandler = new StatisticsHandler();
		StatisticsXMPPClient statXMPPClient = new StatisticsXMPPClient(
				userStats, SystemUtil.getDateString(new Date()), statHandler);
		// Only a send that fails to start is stored locally. The date is formatted again here from
		// a second new Date.
		if (!statXMPPClient.handle(context)) {
			statisticsDBHelper.save(userStats,
					SystemUtil.getDateString(new Date()));
		}
	}
}
