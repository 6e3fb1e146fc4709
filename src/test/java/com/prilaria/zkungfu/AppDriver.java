/*
 * Drives the app under Robolectric for the tests. reset and restartApp put the app's static login,
 * connection, database and image-cache state back to start values and set a device id. settle and
 * reLogging wait out background re-logins left by an earlier test. waitFor steps the main looper
 * while real threads run, and toastShown and next poll through it. next turns the latest started
 * intent into a built activity, and screen dumps a window's visible text for the test log.
 */
package com.prilaria.zkungfu;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.AsyncImageLoader;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.DBHelper;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;

/**
 * Runs the app as its host would under Robolectric: the backend stand-in up, a device id set,
 * each started activity built in turn, and what a screen shows read off its views.
 */
public final class AppDriver {

	/**
	 * restartApp gives this id to the telephony service on every start, and tests also use it as
	 * the guest account's username.
	 */
	public static final String DEVICE_ID = "860000000000001";

	private AppDriver() {
	}

	/**
	 * As a fresh start of the app and its server: the stand-in restarted on its seed, no connection,
	 * database or signed-in statics left from an earlier test, a device id set. The server closes the
	 * old sockets first, so Smack's disconnect can't wait on one.
	 */
	public static Application reset() throws Exception {
		settle();
		// Stopping the running backend here makes the Backend.start() in restartApp a restart
		// rather than a reuse.
		Backend.start().stop();
		return restartApp();
	}

	/**
	 * Lets an earlier test's main tabs finish: the re-logins they start (each takes a new shared
	 * connection and would drop the one a test works on) and the replies their pages then get.
	 * What those pages throw is theirs, not the next test's.
	 */
	public static void settle() {
		// The wait is capped at 15 s overall. Each pass waits for no re-login, then idles one more
		// second so replies to that re-login's pages can run.
		long end = System.currentTimeMillis() + 15000;
		boolean quiet = false;
		while (!quiet && System.currentTimeMillis() < end)
			try {
				// Once the deadline has passed, end minus now is zero or negative, and waitFor
				// then checks the condition once without idling.
				quiet = waitFor(() -> !reLogging(), end - System.currentTimeMillis());
				// The condition never holds, so this always idles the looper for the full second.
				waitFor(() -> false, 1000);
			} catch (RuntimeException leftover) {
				// An exception an earlier page throws while the looper idles comes out here; it is
				// swallowed and the pass counts as not quiet, so the loop tries again.
				quiet = false;
			}
	}

	/** A re-login of the house card tab (it starts one each time it opens) or of XMPPClient runs. */
	public static boolean reLogging() {
		// Every live thread's stack is scanned, so a re-login is found whichever thread runs it;
		// each call costs a full stack dump.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getMethodName().equals("reStarLogin") || f.getClassName().endsWith("XMPPClient$RestarLoginThread")));
	}

	/** No re-login runs and the account is logged in, so a request sent now gets its reply. */
	public static boolean online() {
		return !reLogging() && XMPPClient.connection != null && XMPPClient.connection.isAuthenticated();
	}

	/** A fresh start of the app against the same server (which drops the app's old sockets). */
	public static Application restartApp() throws Exception {
		Backend.start().dropClients();
		XMPPClient.disconnect();
		// These statics outlive any one activity, so they are set back to the same values before
		// every test.
		XMPPClient.currentUserName = "";
		XMPPClient.currentPassword = "";
		XMPPClient.isRestar = 0;
		DWConstantVariable.isFinish = false;
		DWConstantVariable.logintype = 1;
		DWConstantVariable.isResLogin = false;
		DWConstantVariable.FavroitesDelButton = false;
		// a push's reload of the house card and an applied card's refresh of its offer: none pending
		DWConstantVariable.isAdvPush = false;
		DWConstantVariable.VipSucessButton = false;
		// the list images kept in memory: none yet
		AsyncImageLoader.getIntance().clearCache();
		CityUtil.city = "";
		CityUtil.id = 0;
		// The shared handle is closed before it is dropped, so no open database is carried over
		// from an earlier test's Application.
		if (DBHelper.db != null)
			DBHelper.db.close();
		DBHelper.db = null;
		Application app = RuntimeEnvironment.getApplication();
		// The tab pages start through LocalActivityManager, whose launch asks the activity thread's
		// system context, which Robolectric leaves unset.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
		// Robolectric builds a new Application for each test, so the permission grant and the
		// device id are set again on every restart.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		return app;
	}

	/** The app's stored current user (who a start signs in). */
	public static CurrentUserDBHelper currentUser() {
		return new CurrentUserDBHelper(RuntimeEnvironment.getApplication(), DWConstants.CURRENT_USER, null, DWConstants.SQLLite_VERSION);
	}

	/** The account stored as signed in, as an earlier login leaves it; the next start signs it in. */
	public static void storeSignedIn(String username, int uid, String password) {
		User user = new User();
		user.setUid(uid);
		user.setUsername(username);
		// Only uid and username are set on the User; its other fields keep their defaults.
		currentUser().saveCurrentUser(user, password, "1");
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// on screen with its onResume work done.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the app's threads and the main looper run until the condition holds. */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass runs up to 100 ms of main-looper time, then checks the condition.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean())
				return true;
			try {
				// The real-time sleep lets background threads such as network replies post their
				// work before the next pass.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and counts as a failure.
				return false;
			}
		}
		// A last check after the deadline returns true if the condition has only just come true.
		// With millis of 0 or less, this check is the only one made.
		return done.getAsBoolean();
	}

	/** Whether a toast with this text is the latest one within 10 s. */
	public static boolean toastShown(String text) {
		// Only the latest toast counts, so a later toast with other text hides an earlier match.
		// Calling equals on the expected text also copes with a null latest toast.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The page the main tabs (or another activity group) show. */
	public static Activity tab(Activity main) {
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** A dialog button pressed; the dialog hands the press to its listener through the main looper. */
	public static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app starts, built as the system would; null when none comes in time. */
	public static Activity next(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		// The lambda writes into a one-slot array because it can't assign a local.
		// getNextStartedActivity takes the intent off the queue, so each call gets the next
		// started one.
		waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		if (found[0] == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
			return start(cls, found[0]);
		} catch (ClassNotFoundException e) {
			// A class name the test classpath can't load fails the test as an
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** What a screen shows: its class, then the text of each shown text view, in layout order. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		// Walking from the decor view covers every view in the window, not only the content
		// layout.
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A view that isn't VISIBLE is skipped along with its whole subtree, as a hidden parent
		// also hides its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and EditTexts extend TextView, so they are listed too, tagged by their simple
		// class name; for example, a Button showing OK adds the line "  [Button] OK". Empty text
		// is left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
