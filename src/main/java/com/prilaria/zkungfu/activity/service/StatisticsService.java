/*
 * Resends statistics rows that were saved while offline, once the shared XMPP connection is logged
 * in, and removes each row after the server accepts it. Each start reloads the database helper,
 * resets the wait counter and posts sendRunnable on the handler. sendRunnable either sends every
 * stored row and stops the service, or checks again every WAIT_TIME until WAIT_TIMES retries have
 * passed. sendStatistics builds one StatisticsXMPPClient per row, with a StatisticsSendHandler as
 * its callback. SENDING is shared across service instances and keeps a row from going out twice on
 * one connection while its reply is pending.
 */
package com.prilaria.zkungfu.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dragonwalker.openfire.model.UserStats;
import com.prilaria.zkungfu.activity.db.helper.StatisticsDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.StatisticsXMPPClient;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 统计补发：连接断开时没有发出的统计（保存在statisticsDBHelper）在登录后发出，
 * 发送成功的从表中删除。LoginXMPPClient 在连接服务器时启动本服务，那时还没有登录，
 * 所以每5秒检查一次，最多等2分钟。
 */
public class StatisticsService extends Service {

	/**
	 * The first run is immediate and each of the next 24 comes 5 s later, so the last check falls
	 * 120 s after the start.
	 */
	private static final int WAIT_TIMES = 24;

	private static final long WAIT_TIME = 5000;

	/**
	 * Replaced on every start; a StatisticsSendHandler reads this field when its reply arrives, so
	 * it uses whichever helper is current then.
	 */
	StatisticsDBHelper statisticsDBHelper;

	/**
	 * Number of delayed retries already posted since the last start.
	 */
	int waited = 0;

	/**
	 * Rows sent and not answered yet, with the connection they went on: a start that comes
	 * meanwhile on that connection (a login starts the service more than once) does not send them
	 * again. Static, as a new start may find a new service.
	 */
	static final Map<String, String> SENDING = new ConcurrentHashMap<String, String>();

	/**
	 * Created with the service, so sendRunnable and every retry run on that thread's looper.
	 */
	Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		statisticsDBHelper = new StatisticsDBHelper(getApplicationContext(),
				DWConstants.STATISTICS_DB, null, DWConstants.SQLLite_VERSION);
		// A second start (a new login) begins the wait again.
		waited = 0;
		// Dropping a pending retry first keeps a single retry chain, so repeated starts do not
		// multiply the checks.
		handler.removeCallbacks(sendRunnable);
		handler.post(sendRunnable);
		// The system does not restart the service after killing it; unsent rows stay in the table
		// for the next start.
		return START_NOT_STICKY;
	}

	Runnable sendRunnable = new Runnable() {
		public void run() {
			// Sending needs a logged-in session; a connection that is open but not yet
			// authenticated only counts as another wait.
			if (XMPPClient.connection != null && XMPPClient.connection.isConnected()
					&& XMPPClient.connection.isAuthenticated()) {
				sendStatistics();
				// Stops right after the sends are queued; each reply is handled by its row's
				// StatisticsSendHandler, not by this runnable.
				stopSelf();
			} else if (waited++ < WAIT_TIMES) {
				handler.postDelayed(this, WAIT_TIME);
			} else {
				stopSelf();
			}
		}
	};

	/**
	 * 发送保存的统计，每条用保存时的时间
	 */
	private void sendStatistics() {
		ArrayList<WeakHashMap<String, Object>> statList = new ArrayList<WeakHashMap<String, Object>>();
		statisticsDBHelper.loadAll(statList);
		for (WeakHashMap<String, Object> stat : statList) {
			// The key joins all five columns, e.g. uid 7, type 2, oid 30 and count 1 give
			// "7|2|30|1|" followed by the time; rows equal in all five share one key.
			String key = stat.get("uid") + "|" + stat.get("type") + "|" + stat.get("oid") + "|" + stat.get("count") + "|" + stat.get("time");
			String connectionID = XMPPClient.connection.getConnectionID();
			// A row already in flight on this same connection is skipped; one marked under another
			// connection ID is sent again on this one.
			if (connectionID.equals(SENDING.get(key))) {
				continue;
			}
			// Marked before handle(), so a start that arrives during the send already sees it.
			SENDING.put(key, connectionID);
			// Columns are read as text first; uid, oid and type are then converted to ints by
			// SystemUtil, while count stays text.
			UserStats userStats = SystemUtil.getUserStats(SystemUtil.isIntNull(SystemUtil.isStrNull(stat.get("uid"))),
					SystemUtil.isIntNull(SystemUtil.isStrNull(stat.get("oid"))),
					SystemUtil.isIntNull(SystemUtil.isStrNull(stat.get("type"))), SystemUtil.isStrNull(stat.get("count")));
			StatisticsXMPPClient statXMPPClient = new StatisticsXMPPClient(userStats,
					SystemUtil.isStrNull(stat.get("time")), new StatisticsSendHandler(stat, key));
			// A send that could not start will get no reply to clear the mark, so the mark is
			// removed here and the row waits for a later start.
			if (!statXMPPClient.handle()) {
				SENDING.remove(key);
			}
		}
	}

	/**
	 * Deletes its row once the server took it; a failed or timed-out send keeps the row for the
	 * next login.
	 */
	class StatisticsSendHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * The row passed to delete() on success, and its key in SENDING.
		 */
		WeakHashMap<String, Object> stat;
		String key;

		StatisticsSendHandler(WeakHashMap<String, Object> stat, String key) {
			this.stat = stat;
			this.key = key;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared on every reply, error or not, so a later start may try the row again.
			SENDING.remove(key);
			// Only a packet without an error deletes the row.
			if (msg.getData().getBoolean("data")) {
				statisticsDBHelper.delete(stat);
			}
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// Runs on the XMPP thread; only a boolean crosses to this handler's thread, where the
			// database work happens.
			data.putBoolean("data", packet.getError() == null);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
}
