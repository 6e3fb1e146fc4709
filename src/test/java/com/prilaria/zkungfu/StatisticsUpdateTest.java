/*
 * Each test starts Backend and a SignedInApp for user "test1" with uid 1, works the app, then
 * reads back what was recorded. Card views add records of kind "userStats" to Backend's store. The
 * offline case reads the app's own STATISTICS_DB table through SignedInApp.count. The version
 * tests change the "version" record before sign-in. tearDown always calls close(), which stops
 * services and restarts Backend from seed.xml, so store edits made here never reach the next test.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.SignedInApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserVIPImageActivity;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.service.UpdateService;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;
import standin.Handlers;

/**
 * Usage statistics: a view of the user's card sends a statistic that the stand-in stores; with the
 * server away it is kept and sent by StatisticsService at the next sign-in. Version check:
 * UpdateService, started by the main tabs, offers an update only when the stand-in serves a newer
 * version.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUpdateTest {

	/**
	 * Replaced in the offline test when Backend is started again, so stats() reads the new store,
	 * not the stopped one.
	 */
	private Backend backend;
	private SignedInApp device;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		backend = Backend.start();
		device = new SignedInApp();
	}

	@After
	public void tearDown() throws Exception {
		device.close();
	}

	@Test
	public void aViewOfACardSendsAStatistic() throws Exception {
		device.start("test1", 1);
		openCard("1");
		// The statistic arrives some time after the card opens, so the test waits for at least one
		// record.
		assertTrue(AppDriver.waitFor(() -> !stats().isEmpty(), 10000));
		// The time value differs on every run, so it is cut out before comparing. "{uid=1, type=2,
		// oid=1, count=1, time=…}" becomes "{uid=1, type=2, oid=1, count=1}".
		assertEquals("[{uid=1, type=2, oid=1, count=1}]", stats().toString().replaceAll(", time=[^}]*", ""));
	}

	@Test
	public void withTheServerAwayAStatisticIsKeptAndSentAtTheNextSignIn() throws Exception {
		device.start("test1", 1).startServices();
		// Stopping Backend drops the app's connection; the wait makes sure the app sees that
		// before the card is opened.
		backend.stop();
		assertTrue(AppDriver.waitFor(() -> !XMPPClient.connection.isConnected(), 10000));
		openCard("1");
		// While offline, the app keeps the statistic as one row in its own table, with uid 1, type
		// 2 and objid 1.
		assertTrue(AppDriver.waitFor(() -> count(DWConstants.STATISTICS_DB, "uid = ? and type = ? and objid = ?", "1", "2", "1") == 1, 5000));

		// the server back, the app signs in again and StatisticsService sends what was kept
		backend = Backend.start();
		// The device goes through the splash and sign-in again, and the newly requested services
		// are run.
		device.start("test1", 1).startServices();
		assertTrue(AppDriver.waitFor(() -> !stats().isEmpty(), 20000));
		assertEquals("[{uid=1, type=2, oid=1, count=1}]", stats().toString().replaceAll(", time=[^}]*", ""));
		// After sending, the app deletes the rows it kept for uid 1.
		assertTrue(AppDriver.waitFor(() -> count(DWConstants.STATISTICS_DB, "uid = ?", "1") == 0, 5000));
	}

	@Test
	public void aNewerVersionIsOffered() throws Exception {
		// Raising versionNum to "1.1" changes the version XML that Backend builds from this record
		// for the update check.
		backend.store.all("version").get(0).put("versionNum", "1.1");
		device.start("test1", 1).startServices();
		Notification n = device.notification(UpdateService.UPDATE_NOTIFICATION);
		assertEquals(device.app.getString(R.string.update_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(device.app.getString(R.string.update_text, "1.1"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent is the intent wrapped in the PendingIntent; it must view the release's
		// url.
		Intent download = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse(backend.store.all("version").get(0).get("url")), download.getData());
	}

	@Test
	public void theSameVersionShowsNothing() throws Exception {
		device.start("test1", 1).startServices();
		Service update = device.services.get(UpdateService.class).get();
		// Waiting until the service stops itself makes sure the check has finished before absence
		// of the notification is asserted.
		assertTrue(AppDriver.waitFor(() -> shadowOf(update).isStoppedBySelf(), 10000));
		NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(UpdateService.UPDATE_NOTIFICATION));
	}

	private List<Map<String, String>> stats() {
		return backend.store.filter("userStats", "uid", "1");
	}

	/** The user's card uvid, kept on the phone as the card list keeps it, opened as the list opens it. */
	private void openCard(String uvid) {
		UserVip v = Handlers.bean(new UserVip(), backend.store.find("userVip", "uvid", uvid));
		v.setVway(0);
		MyVipDBHelper cards = new MyVipDBHelper(device.app, "uservipDBHelper", null, DWConstants.SQLLite_VERSION);
		cards.cancel(uvid);
		assertTrue(cards.save(v, "test1"));
		Intent i = new Intent(device.app, UserVIPImageActivity.class);
		i.putExtra("vipImageSrc", SystemUtil.isStrNull(cards.loadByimageSrc("http://images.example/image" + v.getImageSrc(), uvid).get("vipimagesrc")));
		i.putExtra("uvid", uvid);
		i.putExtra("cid", "0");
		i.putExtra("tv", "");
		AppDriver.start(UserVIPImageActivity.class, i);
	}
}
