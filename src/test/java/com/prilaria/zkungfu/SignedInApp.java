/*
 * Wraps one simulated signed-in device. The constructor hooks activity creation so that nested
 * pages get their parent. start() stores an account, runs SplashActivity, builds the
 * MainPageTabActivity it launches and waits until XMPPClient's shared connection is authenticated.
 * startServices() then drains the services the app asked for into the services map, which
 * messageService(), close() and tests read; notification() and tapToMain() follow notifications
 * into the main tabs. close() must run after every test: it disconnects the peer, destroys
 * services and their timers, clears DWConstantVariable.isFinish and restarts Backend, which loads
 * seed.xml again.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.db.helper.DBHelper;
import com.prilaria.zkungfu.activity.service.MessageService;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;

/**
 * The app started with a stored account, as after an earlier login: the splash opens the main
 * tabs, which sign the account in; the services the app starts are run as the system runs them.
 * For the tests of the phone book, chat, pushes, statistics and version check.
 */
final class SignedInApp {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(); current() and tapToMain() need it, so start() must come first.
	 */
	ActivityController<MainPageTabActivity> main;
	/**
	 * One controller per service class, filled by startServices(). A later start of the same class
	 * reuses it, as the system keeps one instance.
	 */
	final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Only the last connection made by peer() is kept, so close() disconnects just that one.
	 */
	private XMPPConnection peer;

	SignedInApp() {
		// As on the platform, a page that a LocalActivityManager starts has its group as parent
		// (the phone book puts its letter overlay and dialogs there); Robolectric's getParent()
		// answers null unless told
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle state) {
				// Only pages started inside a group have mParent set; activities started on their
				// own keep a null parent and are left alone.
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null)
					shadowOf(activity).setParent(parent);
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Stores the account and starts the app from the splash until the account is signed in. */
	SignedInApp start(String username, int uid) throws Exception {
		// The password "123456" is the same one peer() logs in with.
		AppDriver.storeSignedIn(username, uid, "123456");
		AppDriver.start(SplashActivity.class, new Intent());
		// peekNextStartedActivity leaves the intent queued, so the get call below still takes the
		// same intent.
		AppDriver.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainPageTabActivity.class.getName(), next.getComponent().getClassName());
		// The splash's intent is turned into a running activity by hand; setup() takes it through
		// create, start and resume with the extras the splash gave.
		main = Robolectric.buildActivity(MainPageTabActivity.class, next).setup();
		// Polls the static connection, which is the one the app's own code signs in on.
		assertTrue("not signed in", AppDriver.waitFor(() -> XMPPClient.connection != null
				&& XMPPClient.connection.isAuthenticated(), 20000));
		// The XMPP user is "name@domain/resource"; keeping "@" in the prefix stops e.g. "test10"
		// from passing for "test1".
		assertTrue(XMPPClient.connection.getUser().startsWith(username + "@"));
		return this;
	}

	/**
	 * Runs each service the app asked for as the system would: one instance a class, created on
	 * its first start; an implicit intent resolved through the manifest.
	 */
	@SuppressWarnings("unchecked")
	void startServices() throws Exception {
		Intent i;
		// The queue is read again on every pass, so services started while an earlier one is
		// handled are run in the same loop.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ComponentName c = i.getComponent();
			if (c == null)
				c = new ComponentName(app, app.getPackageManager().resolveService(i, 0).serviceInfo.name);
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(c.getClassName());
			ServiceController<? extends Service> s = services.get(cls);
			if (s == null) {
				// create() runs onCreate only for the first intent of a class; later intents get
				// only the start command below.
				services.put(cls, s = Robolectric.buildService(cls, i).create());
				// MessageService's onCreate starts its timers on a thread; its start makes them when
				// missing, so it waits for them (else a second pair would outlive close())
				Service made = s.get();
				if (made instanceof MessageService)
					assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.getField(made, "presentTimer") != null
							&& ReflectionHelpers.getField(made, "locationTimer") != null, 5000));
			}
			// Every intent, the first included, gets onStartCommand with flags 0 and start id 1.
			s.withIntent(i).startCommand(0, 1);
		}
	}

	/** The running MessageService, once it listens on the signed-in connection. */
	MessageService messageService() throws Exception {
		startServices();
		// Needs the app to have asked for MessageService; otherwise get returns null here and the
		// cast chain throws.
		MessageService service = (MessageService) services.get(MessageService.class).get();
		Object listener = ReflectionHelpers.getField(service, "packetListener");
		// Smack's listener map is keyed by listener, so containsKey shows when the service's
		// listener has been added to the signed-in connection.
		Map<?, ?> listeners = ReflectionHelpers.getField(XMPPClient.connection, "recvListeners");
		assertTrue("MessageService does not listen", AppDriver.waitFor(() -> listeners.containsKey(listener), 10000));
		return service;
	}

	Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls the shadow NotificationManager until a notification with this id is posted.
		assertTrue("no notification " + id, AppDriver.waitFor(() -> shadowOf(nm).getNotification(id) != null, 10000));
		return shadowOf(nm).getNotification(id);
	}

	/**
	 * A tap on a notification that opens the main tabs: MainPageTabActivity is the only one of its
	 * task, so the running one gets the intent as a new intent and opens the page it names.
	 */
	Activity tapToMain(Notification n) throws Exception {
		// Robolectric records the PendingIntent's activity intent as a started activity, which the
		// next line takes off the queue.
		n.contentIntent.send();
		Intent i = shadowOf(app).getNextStartedActivity();
		ActivityInfo info = app.getPackageManager().getActivityInfo(i.getComponent(), 0);
		assertEquals(MainPageTabActivity.class.getName(), info.name);
		// The manifest checks justify the newIntent call below: a single-task activity already
		// running receives the intent instead of a new instance.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		// "isintent" holds the simple class name of the page to show; the wait below compares the
		// shown tab against it.
		String page = i.getStringExtra("isintent");
		main.newIntent(i);
		// The wait's result is not checked here; callers assert on the page returned.
		AppDriver.waitFor(() -> current() != null && current().getClass().getSimpleName().equals(page), 5000);
		return current();
	}

	/** The page the main tabs show. */
	Activity current() {
		return AppDriver.tab(main.get());
	}

	/** Another user's own connection (as their phone has it), signed in; close() disconnects it. */
	XMPPConnection peer(String username) throws Exception {
		// Connects to the same host and port 5222 that Backend's XMPP server uses, with the host
		// also as the service name.
		peer = new XMPPConnection(new ConnectionConfiguration("deals-portal.example", 5222, "deals-portal.example"));
		peer.connect();
		peer.login(username, "123456", "peer");
		return peer;
	}

	/** Rows of the app's table that match; 0 while the app has not made the table. */
	static int count(String table, String where, String... args) {
		// Only the values in args are bound as parameters; the table and where text are put into
		// the SQL as they are.
		try (Cursor c = DBHelper.db.rawQuery("select count(*) from " + table + " where " + where, args)) {
			c.moveToFirst();
			return c.getInt(0);
		} catch (SQLiteException e) {
			return 0;
		}
	}

	/**
	 * Disconnects the peer, stops the services (MessageService's timers outlive it, so they are
	 * stopped too) and starts the stand-in anew, so the next test finds its store as seeded.
	 */
	void close() throws Exception {
		if (peer != null)
			peer.disconnect();
		for (ServiceController<? extends Service> s : services.values()) {
			if (s.get() instanceof MessageService)
				for (String timer : new String[] { "presentTimer", "locationTimer", "receiveTimer" }) {
					Timer t = ReflectionHelpers.getField(s.get(), timer);
					if (t != null)
						t.cancel();
				}
			// destroy() runs each service's onDestroy.
			s.destroy();
		}
		// The flag is static, so it would otherwise carry into the next test.
		DWConstantVariable.isFinish = false;
		// start() returns the running instance, which is stopped; the following start() builds a
		// new Backend whose Store reads seed.xml afresh.
		Backend.start().stop();
		Backend.start();
	}
}
