/*
 * Drives the signed-in app under Robolectric through its phone book, which reads a fake contacts
 * provider, and checks what the backend store records afterwards. setUp fills the provider's
 * static row list and registers it under the contacts authority before any test opens a screen, so
 * each test sees the same 34 contacts. Tests reach the phone book through a tab screen, and
 * phoneBook opens that tab's page by hand and waits until its list holds every shown row. Gifting,
 * SMS recommending and sharing each end in a record the tests look up in the backend store, and
 * confirm answers the dialogs these steps raise.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.SignedInApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dragonwalker.openfire.model.User;
import com.dragonwalker.openfire.model.UserPrize;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.FriendRecommendActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.MyLetterListView;
import com.prilaria.zkungfu.activity.NearbyDiscountDetailViewActivity;
import com.prilaria.zkungfu.activity.PartakeActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserPhoneBookActivity;
import com.prilaria.zkungfu.activity.UserPhoneDetailViewActivity;
import com.prilaria.zkungfu.activity.UserRostersTabBarActivity;
import com.prilaria.zkungfu.activity.UserVIPImageActivity;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.RosterDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.UserRecommendXMPPClient;

import standin.Backend;
import standin.Handlers;

/**
 * The phone book (the phone's contacts with the members the stand-in knows) and recommending an
 * offer to a friend from it; the recommendations a user got, listed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	// Position of each in the phone book, sorted by sort key: An Qi, 15 B, Li Na, 15 W, Zhang Wei
	private static final int LI_NA = 16, ZHANG_WEI = 32, CONTACTS = 33;

	/** The phone's contacts as the contacts provider gives the phone book its rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so setUp can fill it before Robolectric creates the provider; it outlives a test,
		 * which is why setUp clears it first. Each row holds string values in the order of the
		 * trailing note.
		 */
		static final List<String[]> ROWS = new ArrayList<>(); // _id, display_name, data1, sort_key

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as ready; it keeps no state besides ROWS.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Sorting a copy leaves ROWS in insertion order, so the ids given by contact stay as
			// added. Sort keys compare as strings, so "bai 02" comes before "bai 10" only because
			// contact pads the number to two digits.
			List<String[]> rows = new ArrayList<>(ROWS);
			// Selection, arguments and requested order are ignored: every query returns all rows
			// in sort-key order.
			rows.sort(Comparator.comparing(r -> r[3]));
			// The cursor has exactly the columns the caller asked for, in the caller's order.
			MatrixCursor c = new MatrixCursor(projection);
			String[] columns = { "_id", "display_name", "data1", "sort_key" };
			for (String[] r : rows) {
				Object[] values = new Object[projection.length];
				// Each requested column is looked up by name among the four row fields, so the
				// projection must be non-null and may name only those four; indexOf gives -1 for
				// any other name and the array lookup then fails.
				for (int i = 0; i < projection.length; i++)
					values[i] = r[java.util.Arrays.asList(columns).indexOf(projection[i])];
				c.addRow(values);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is read-only: insert, delete and update each throw
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Started anew for each test; its store holds the server's records that the assertions look
	 * up.
	 */
	private Backend backend;
	private SignedInApp device;

	@Before
	public void setUp() throws Exception {
		// Clears driver state left by an earlier test before the backend and app start.
		AppDriver.reset();
		backend = Backend.start();
		device = new SignedInApp();
		// ROWS is static, so without the clear the previous test's 34 rows would sit next to the
		// new ones.
		Contacts.ROWS.clear();
		contact("An Qi", "13512345678", "an qi");
		// Thirty rows: for i = 1 the pair is Bai 1 with 13700000101 and sort key "bai 01", and
		// Wang 1 with 13700000201 and "wang 01"; the zero padding keeps string order equal to
		// numeric order.
		for (int i = 1; i <= 15; i++) {
			contact("Bai " + i, String.format("137000001%02d", i), String.format("bai %02d", i));
			contact("Wang " + i, String.format("137000002%02d", i), String.format("wang %02d", i));
		}
		contact("Li Na", "13912345678", "li na");
		// The phone book leaves this row out, which is why CONTACTS is 33 of the 34 rows. Sorted
		// without it: An Qi 0, Bai 1 to 15, Li Na 16, Wang 17 to 31, Zhang Wei 32.
		contact("Office", "075512345678", "office");
		contact("Zhang Wei", "+8613800000002", "zhang wei"); // test2, stored with the country code
		// Registers the provider under the contacts authority, so the app's queries on that
		// authority reach Contacts.query, which reads ROWS at call time.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
	}

	@After
	public void tearDown() throws Exception {
		device.close();
	}

	private static void contact(String name, String number, String sortKey) {
		// Ids are 1-based in insertion order: An Qi gets "1", Bai 1 "2", Wang 1 "3", and Li Na,
		// added after the 30 loop rows, "32".
		Contacts.ROWS.add(new String[] { String.valueOf(Contacts.ROWS.size() + 1), name, number, sortKey });
	}

	@Test
	public void thePhoneBookShowsContactsWithTheMembersAmongThem() throws Exception {
		device.start("test1", 1);
		device.app.sendBroadcast(new Intent("UserRostersTabBarActivity"));
		// The wait confirms that the broadcast brought up the contacts tabs, with 5000 ms as the
		// limit.
		assertTrue(AppDriver.waitFor(() -> device.current() instanceof UserRostersTabBarActivity, 5000));
		// Checking the radio button selects the phone book tab, which phoneBook then asserts.
		TabActivity contacts = (TabActivity) device.current();
		((RadioButton) contacts.findViewById(R.id.user_rosters_button1)).setChecked(true);
		UserPhoneBookActivity book = phoneBook(contacts);
		ListView list = book.findViewById(R.id.list_view);

		// the landline is left out; of the contacts only test2's number is a member's
		for (int i = 0; i < CONTACTS; i++) {
			// Every one of the 33 rows has cuid "0" except Zhang Wei's at position 32, which
			// carries test2's uid "2"; the row's text is the failure message.
			ContentValues row = (ContentValues) list.getItemAtPosition(i);
			assertEquals(row.toString(), i == ZHANG_WEI ? "2" : "0", row.getAsString("cuid"));
		}
		assertEquals("Zhang Wei", ((ContentValues) list.getItemAtPosition(ZHANG_WEI)).getAsString("name"));

		// the letter bar jumps to the first name under L
		MyLetterListView bar = book.findViewById(R.id.MyLetterListView01);
		// Waits for layout, since a height of 0 would put the touch at the bar's very top.
		assertTrue(AppDriver.waitFor(() -> bar.getHeight() > 0, 5000));
		// A single down event at x 5 and at 12.5/27 of the bar's height; the next wait expects the
		// list to scroll until Li Na's row, 16, is the first visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 12.5f / 27, 0));
		assertTrue(AppDriver.waitFor(() -> list.getFirstVisiblePosition() == LI_NA, 5000));

		// a member: their profile and avatar are kept with the contacts, and only their row gets the avatar
		RosterDBHelper roster = new RosterDBHelper(device.app, DWConstants.ROSTER, null, DWConstants.SQLLite_VERSION);
		User other = new User();
		other.setUsername("test3");
		other.setImageString("own");
		assertTrue(roster.save(other));
		list.performItemClick(null, ZHANG_WEI, 0);
		// The avatar the backend holds for test2, which the click must copy into the roster
		// database.
		String avatar = backend.store.find("avatar", "username", "test2").get("image");
		// A member's row fetches their data asynchronously, hence the wait of up to 10 s.
		assertTrue(AppDriver.waitFor(() -> avatar.equals(roster.getRosterImage("test2")), 10000));
		assertEquals("own", roster.getRosterImage("test3"));
		User member = roster.getRoster("test2");
		// The saved profile carries test2's uid and mail, not only the image.
		assertEquals(Integer.valueOf(2), member.getUid());
		assertEquals("test2@example.com", member.getMail());

		// a contact without an account: the details screen
		list.performItemClick(null, LI_NA, 0);
		// Li Na's row has cuid "0", so the click opens the details screen instead of fetching a
		// profile.
		Activity detail = AppDriver.next(5000);
		assertEquals(UserPhoneDetailViewActivity.class, detail.getClass());
		String shown = AppDriver.screen(detail);
		assertTrue(shown, shown.contains("Li Na") && shown.contains("13912345678"));
	}

	@Test
	public void aPrizeGivenToAMemberBecomesTheirsAndEarnsPoints() throws Exception {
		device.start("test1", 1);
		// Copies the backend's prize 1 into a UserPrize bean and saves it locally for test1, so
		// the detail screen finds it.
		UserPrize prize = Handlers.bean(new UserPrize(), backend.store.find("userPrize", "upid", "1"));
		assertTrue(new UserPrizeDBHelper(device.app, "userPrizeDBHelper", null, DWConstants.SQLLite_VERSION).save(prize, "test1", "0"));
		Activity detail = AppDriver.start(NearbyDiscountDetailViewActivity.class, new Intent().putExtra("upid", "1").putExtra("type", "0"));
		// Deliver leads to the contacts tabs, already on the phone book.
		detail.findViewById(R.id.discount_deliver).performClick();
		TabActivity contacts = (TabActivity) AppDriver.next(5000);
		assertEquals(UserRostersTabBarActivity.class, contacts.getClass());
		ListView list = phoneBook(contacts).findViewById(R.id.list_view);
		list.performItemClick(null, ZHANG_WEI, 0);
		// Gifting asks for confirmation under the discount_deliver title.
		confirm(contacts.getString(R.string.discount_deliver));

		// On the backend the prize moves to test2: its uid becomes "2".
		assertTrue(AppDriver.waitFor(() -> "2".equals(backend.store.find("userPrize", "upid", "1").get("uid")), 10000));
		Activity main = AppDriver.next(5000);
		assertEquals(MainPageTabActivity.class, main.getClass());
		// The gift is also recorded as a recommendation of type 8 from uid 1 to uid 2 for prize 1.
		assertNotNull(backend.store.find("recommend", "uid", "1", "ouid", "2", "type", "8", "oid", "1"));
		// The giver's local copy of prize 1 is gone.
		assertEquals(0, count("userPrizeDBHelper", "upid = ? and username = ?", "1", "test1"));
		// The app's current user now holds 10 level points.
		assertEquals(Integer.valueOf(10), AppDriver.currentUser().getCurrentUser().getLevelPoint());
	}

	@Test
	public void aCardRecommendedToAContactWithoutAccountGoesBySms() throws Exception {
		// Share flag 0; the recommend button leads through PartakeActivity.
		Activity card = ownCard(0);
		card.findViewById(R.id.user_recommend).performClick();
		Activity partake = AppDriver.next(5000);
		assertEquals(PartakeActivity.class, partake.getClass());
		// The SMS choice opens the contacts tabs.
		partake.findViewById(R.id.partake_msm).performClick();
		TabActivity contacts = (TabActivity) AppDriver.next(5000);
		UserPhoneBookActivity book = phoneBook(contacts);
		((ListView) book.findViewById(R.id.list_view)).performItemClick(null, LI_NA, 0);

		// Waits for the app to start an activity, then takes it; if none starts within 5 s, sms is
		// null and the next line fails.
		Intent sms = AppDriver.waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null, 5000)
				? shadowOf(device.app).getNextStartedActivity() : null;
		// The message goes to Li Na's number through ACTION_SENDTO with an smsto URI, and its body
		// starts with the vipinfo text.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13912345678"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").startsWith(book.getString(R.string.vipinfo)));
		// back from the messaging app, the recommendation is recorded by the number
		shadowOf(book).receiveResult(sms, Activity.RESULT_OK, null);
		// Li Na has no account, so the record is matched by phone number instead of ouid, with
		// type 1.
		assertTrue(AppDriver.waitFor(() -> backend.store.find("recommend", "uid", "1", "phone", "13912345678", "type", "1") != null, 10000));
	}

	@Test
	public void anOwnCardSharedWithAMemberReachesThemByName() throws Exception {
		// Share flag 1, so the card's share button is used.
		Activity card = ownCard(1);
		card.findViewById(R.id.user_vip_share).performClick();
		TabActivity contacts = (TabActivity) AppDriver.next(5000);
		((ListView) phoneBook(contacts).findViewById(R.id.list_view)).performItemClick(null, ZHANG_WEI, 0);
		confirm(contacts.getString(R.string.discount_recommend));

		// test2's recommendations list it under the card's name
		assertTrue(AppDriver.waitFor(() -> backend.store.find("recommend", "uid", "1", "ouid", "2", "type", "3", "oid", "1") != null, 10000));
		// The card's name is copied into the recommendation record that test2 will see.
		assertEquals("功夫餐厅会员卡", backend.store.find("recommend", "ouid", "2", "type", "3").get("name"));
	}

	/** test1 signed in, with the viewer open on their card 1 as kept on the phone, shared as given. */
	private Activity ownCard(int share) throws Exception {
		// Each caller is signed in here, so tests using ownCard do not call device.start
		// themselves.
		device.start("test1", 1);
		UserVip v = Handlers.bean(new UserVip(), backend.store.find("userVip", "uvid", "1"));
		// vway 0 and the caller's share value are set on the backend's card 1 before it is saved
		// locally for test1.
		v.setVway(0);
		v.setShare(share);
		MyVipDBHelper cards = new MyVipDBHelper(device.app, "uservipDBHelper", null, DWConstants.SQLLite_VERSION);
		assertTrue(cards.save(v, "test1"));
		// The viewer gets the card id, cid "0", an empty tv, and the image source that
		// MyVipDBHelper holds for this card's image.
		Intent open = new Intent(device.app, UserVIPImageActivity.class).putExtra("uvid", "1").putExtra("cid", "0").putExtra("tv", "")
				.putExtra("vipImageSrc", SystemUtil.isStrNull(cards.loadByimageSrc("http://images.example/image" + v.getImageSrc(), "1").get("vipimagesrc")));
		return AppDriver.start(UserVIPImageActivity.class, open);
	}

	@Test
	public void aRecommendationGotIsListedAndDeleted() throws Exception {
		// test2 signs in and the message service runs, so the incoming packet can raise a
		// notification.
		device.start("test2", 2).messageService();
		// test1 recommends the card offer 惠享百货金卡 (type 1, vid 2)
		device.peer("test1").sendPacket(new UserRecommendXMPPClient(1, "13800000002", "2", "2", 1, null).getIQPacket(1, "13800000002", "2", "2", 1));

		// test2 is told; the tap opens the recommendations, read from the server
		Activity page = device.tapToMain(device.notification(26));
		// Tapping the notification lands on FriendRecommendActivity.
		assertEquals(FriendRecommendActivity.class, page.getClass());
		ListView list = page.findViewById(R.id.friend_recommend_list);
		// The list holds one row once the server's list arrives.
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1, 10000));
		String shown = AppDriver.screen(page);
		assertTrue(shown, shown.contains("惠享百货金卡") && shown.contains("来自于test1"));
		// Kept before deletion so its rid can be checked for absence afterwards.
		Map<String, String> got = backend.store.find("recommend", "ouid", "2");

		// getView builds a row outside the list's layout; its delete button acts on position 0.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.friend_recommend_delete).performClick();
		confirm(page.getString(R.string.title));
		// Deletion reaches the backend: no record with the kept rid remains.
		assertTrue(AppDriver.waitFor(() -> backend.store.find("recommend", "rid", got.get("rid")) == null, 10000));
		// The list empties and its empty view is shown.
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.friend_recommend_empty).getVisibility());
	}

	/**
	 * The phone book tab's page, once its list is filled. Robolectric's TabHost only records the
	 * switch to a tab, so its intent is started through the group's LocalActivityManager and shown
	 * in the tab content, as the platform's TabHost does.
	 */
	private static UserPhoneBookActivity phoneBook(TabActivity contacts) {
		TabHost tabs = contacts.getTabHost();
		// The tab must already be the phone book; callers rely on the app or the radio button
		// having switched to it.
		assertEquals("phonebook_tab", tabs.getCurrentTabTag());
		// Starts the tab's intent under the same tag, so getActivity below finds it.
		Window page = contacts.getLocalActivityManager().startActivity("phonebook_tab",
				shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		ViewGroup content = contacts.findViewById(android.R.id.tabcontent);
		// Hides whatever the tab content already shows, so only the new page is visible and gets
		// laid out.
		for (int i = 0; i < content.getChildCount(); i++)
			content.getChildAt(i).setVisibility(View.GONE);
		// Adding the decor view gives the page's views a size, which the letter bar wait needs.
		content.addView(page.getDecorView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		UserPhoneBookActivity book = (UserPhoneBookActivity) contacts.getLocalActivityManager().getActivity("phonebook_tab");
		ListView list = book.findViewById(R.id.list_view);
		// Waits up to 10 s for all 33 rows, so callers may click any position right away.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getCount() == CONTACTS, 10000));
		return book;
	}

	/** Answers yes to the dialog with that title. */
	private static void confirm(String title) {
		// The latest dialog may still be an earlier one, so the wait checks its title as well.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the positive button runs its listener as a tap would.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
