/*
 * Robolectric tests drive the viewer for a user's own card and the house card tab end to end,
 * through the real screens. Each test starts from AppDriver.reset and a freshly started Backend.
 * The tests read and edit that Backend's Store records to set up each case. Helpers open the
 * viewer through the my-cards list and redraw the expected barcode with PicUtil. The redrawn
 * barcode is compared byte for byte with the cached file, and in size with the bitmap on screen.
 * The tests cover the shown fields, the flip to the barcode, re-applying for a refused card,
 * sharing, the FTP upload, and the house card's apply, refresh and re-apply button.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.prilaria.zkungfu.activity.MyVipActivity;
import com.prilaria.zkungfu.activity.PartakeActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.ThirdpartyVipImageActivity;
import com.prilaria.zkungfu.activity.UserVIPImageActivity;
import com.prilaria.zkungfu.activity.UserVipApplyActivity;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.FTPUtil;
import com.prilaria.zkungfu.util.PicUtil;

import standin.Backend;
import standin.Store;

/** My card viewer (a card of my cards) and the house card tab. */
@RunWith(RobolectricTestRunner.class)
public class CardViewerTest {

	/**
	 * Records of the backend started in setUp. Tests change them in place, both before a screen
	 * opens and while it runs.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		store = Backend.start().store;
		MyCardsTest.touchMode();
	}

	/** test1's card of my cards tapped, after a pull-down sync: the viewer. */
	private static UserVIPImageActivity viewer(String name) {
		// Opens the main tabs as test1 with uid 1, pulls the list down to sync, waits for the
		// named row and taps it. The next started activity must be the viewer. "商家" appearing on
		// screen is taken as the sign that its content has loaded.
		MyVipActivity cards = MyCardsTest.myCardsTab(MyCardsTest.mainTabs("test1", 1));
		MyCardsTest.pullDown(cards.getListView());
		assertTrue(MyCardsTest.waitRows(cards, name));
		MyCardsTest.tapRow(cards, name);
		Activity viewer = AppDriver.next(5000);
		assertEquals(UserVIPImageActivity.class, viewer.getClass());
		AppDriver.waitFor(() -> AppDriver.screen(viewer).contains("商家"), 10000);
		return (UserVIPImageActivity) viewer;
	}

	/** The barcode back PicUtil draws for a card number, as a file's bytes. */
	private static byte[] barcode(String number) throws Exception {
		// A new temp file per call, so two numbers can be drawn and compared. The card number is
		// passed as both text arguments.
		File f = File.createTempFile("barcode", ".png");
		PicUtil.drawTextAndBarcodeAtBitmap(PicUtil.readBitMap(RuntimeEnvironment.getApplication(), R.drawable.barcode_card), number,
				number, "1", f);
		return Files.readAllBytes(f.toPath());
	}

	/** The file holds the barcode drawn for the number, and the view shows that file's picture (decoded as the app does). */
	private static boolean showsBarcode(ImageView view, File file, byte[] barcode, boolean turned) {
		try {
			// A missing file, a byte mismatch or a drawable that is not a bitmap returns false.
			// waitFor then polls again until the image thread has written the file and set the
			// view.
			if (!file.exists() || !Arrays.equals(barcode, Files.readAllBytes(file.toPath())) || !(view.getDrawable() instanceof BitmapDrawable))
				return false;
		} catch (IOException e) {
			return false;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The expected picture is decoded with the same sample size as the shown one. The size
		// comparison then holds whatever size the decoder settles on.
		opts.inSampleSize = 3;
		Bitmap picture = BitmapFactory.decodeFile(file.getPath(), opts), shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// When turned, the shown bitmap is the picture rotated a quarter turn, so its width and
		// height swap.
		return turned ? shown.getWidth() == picture.getHeight() && shown.getHeight() == picture.getWidth()
				: shown.getWidth() == picture.getWidth() && shown.getHeight() == picture.getHeight();
	}

	private static File cacheDir() {
		// The expected cache root: .dwcache on external storage when it is mounted, otherwise the
		// app's cache directory.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(Environment.getExternalStorageDirectory(), ".dwcache")
				: RuntimeEnvironment.getApplication().getCacheDir();
	}

	private static int images(View view) {
		// Counts visible ImageViews by recursing into groups. A parent's visibility is not
		// checked, so an image inside a hidden group still counts.
		int n = view instanceof ImageView && view.getVisibility() == View.VISIBLE ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += images(((ViewGroup) view).getChildAt(i));
		return n;
	}

	static String text(Activity a, int id) {
		// Throws if the id is absent or is not a TextView, which fails the calling test.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aCardShowsItsStateNumberPointsBalanceExpiryAndTemplateAndFlipsToItsBarcode() throws Exception {
		UserVIPImageActivity viewer = viewer("功夫餐厅会员卡");
		System.out.print(AppDriver.screen(viewer));
		assertEquals("功夫餐厅会员卡", text(viewer, R.id.vip_vname));
		// state A: no state label, no re-apply
		assertEquals(View.GONE, viewer.findViewById(R.id.vip_state).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.vip_afresh).getVisibility());
		String info = text(viewer, R.id.vip_integral);
		// One text view carries the number, the expiry and both amounts, so only containment is
		// checked, not layout or order.
		assertTrue(info, info.contains("600001") && info.contains("2014-12-31") && info.contains("50.0") && info.contains("100.0"));
		// the modules of vip_1.xml
		String screen = AppDriver.screen(viewer);
		assertTrue(screen.contains("会员卡") && screen.contains("商家") && screen.contains("活动"));

		Gallery gallery = (Gallery) viewer.findViewById(R.id.vip_gallery);
		ImageView card = (ImageView) gallery.getSelectedView();
		// performItemClick stands for a tap on the selected card, which turns it to its back.
		gallery.performItemClick(card, gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
		// the back: the card number's barcode, drawn once into the cache
		File back = new File(cacheDir(), "merchantvip/backBit11.png");
		byte[] barcode = barcode("600001");
		// Two numbers must draw different bytes, so a later match really depends on the card
		// number.
		assertFalse(Arrays.equals(barcode, barcode("600002")));
		// turned is false: this viewer shows the barcode unrotated, unlike the house card's full
		// screen.
		assertTrue(AppDriver.waitFor(() -> showsBarcode(card, back, barcode, false), 10000));
	}

	@Test
	public void aRefusedCardIsAppliedForAgain() {
		// Edited before the viewer opens. The sync therefore shows uvid 2 as refused, with no
		// number, and with its form labels and last answers held as tagged text.
		Map<String, String> refused = store.find("userVip", "uvid", "2");
		refused.put("recStatus", "R");
		refused.put("vnumber", "");
		refused.put("showmsg", "<name>姓名</name><mobile>手机号码</mobile>");
		refused.put("showmessage", "<name>测试一</name><mobile>13800000001</mobile>");
		UserVIPImageActivity viewer = viewer("惠享百货金卡");
		assertEquals(viewer.getString(R.string.vipApplyFlase), text(viewer, R.id.vip_state));
		// without a number the card does not flip
		Gallery gallery = (Gallery) viewer.findViewById(R.id.vip_gallery);
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
		// Without a card number, the tap only raises the vip_applyfail toast.
		assertEquals(viewer.getString(R.string.vip_applyfail), ShadowToast.getTextOfLatestToast());

		Button again = (Button) viewer.findViewById(R.id.vip_afresh);
		assertEquals(View.VISIBLE, again.getVisibility());
		again.performClick();
		Activity form = AppDriver.next(5000);
		assertEquals(UserVipApplyActivity.class, form.getClass());
		assertEquals(form.getString(R.string.zkung_reapply), text(form, R.id.title));
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.apply_form);
		// the offer's labels, with the answers sent last time
		assertEquals("姓名", ((TextView) fields.getChildAt(0)).getText().toString());
		EditText name = (EditText) fields.getChildAt(1);
		assertEquals("测试一", name.getText().toString());
		assertEquals("13800000001", ((EditText) fields.getChildAt(3)).getText().toString());
		MyCardsTest.type(form, name, "测试壹");
		form.findViewById(R.id.apply_submit).performClick();
		// The submit sets the record back to "D" and stores the edited answers. The phone's own
		// stored state must follow that change.
		assertTrue(AppDriver.waitFor(() -> "D".equals(refused.get("recStatus")), 10000));
		assertEquals("<name>测试壹</name><mobile>13800000001</mobile>", refused.get("showmessage"));
		assertTrue(AppDriver.waitFor(() -> form.isFinishing(), 5000));
		assertEquals("D", new MyVipDBHelper(form, DWConstants.USER_VIP, null, DWConstants.SQLLite_VERSION).loadByUserName("test1", "2")
				.get("state"));
	}

	@Test
	public void theShareOfACardOpensPartake() {
		UserVIPImageActivity viewer = viewer("功夫餐厅会员卡");
		Button share = (Button) viewer.findViewById(R.id.user_recommend);
		assertEquals(viewer.getString(R.string.discount_recommend), share.getText().toString());
		share.performClick();
		Activity partake = AppDriver.next(5000);
		assertEquals(PartakeActivity.class, partake.getClass());
		// upid "1" and the card's name are the extras the partake screen receives for this card.
		assertEquals("1", partake.getIntent().getStringExtra("upid"));
		assertEquals("功夫餐厅会员卡", partake.getIntent().getStringExtra("merchantName"));
	}

	// no screen of the app calls FTPUtil; its upload is tried as the code writes it
	@Test
	public void aCardImageGoesUpThroughFtpUtilToTheStandInsFtp() throws Exception {
		// The upload is checked on the receiving side: the file lands under target/ftp/uploadvip
		// with ".jpg" added to the given name.
		File image = File.createTempFile("card", ".jpg");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		FTPUtil ftp = new FTPUtil();
		assertTrue(ftp.openConnect());
		ftp.mkDirs("uploadvip");
		assertTrue(ftp.uploading("uploadvip", image.getPath(), "test1_1"));
		ftp.closeConnect();
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File("target/ftp/uploadvip/test1_1.jpg").toPath())));
	}

	/** The main tabs' first tab, once the house card from the stand-in is stored. */
	private static ThirdpartyVipImageActivity houseCard(String username, int uid) {
		Activity main = MyCardsTest.mainTabs(username, uid);
		// The main tabs first store the house card offer. Its vid here is "1" from the backend,
		// unlike the "906" of the built-in offer used when offline.
		assertEquals("1", new MerchantVipDBHelper(main, DWConstants.MERCHANT_VIP, null, DWConstants.SQLLite_VERSION).loadByUserName("zkungfu")
				.get("vid"));
		Activity tab = AppDriver.tab(main);
		assertEquals(ThirdpartyVipImageActivity.class, tab.getClass());
		// one device id for the phone: Robolectric keeps it per TelephonyManager, and the tab has its own
		shadowOf((TelephonyManager) tab.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AppDriver.DEVICE_ID);
		AppDriver.waitFor(() -> AppDriver.screen(tab).contains("商家"), 5000);
		return (ThirdpartyVipImageActivity) tab;
	}

	@Test
	public void theHouseCardIsShownAndStoredAndTapsToItsFullScreenBarcode() throws Exception {
		ThirdpartyVipImageActivity house = houseCard("test1", 1);
		// the card's own template comes in after the first show; its default module is shown again
		AppDriver.waitFor(() -> false, 2000);
		System.out.print(AppDriver.screen(house));
		assertTrue(AppDriver.screen(house), AppDriver.screen(house).contains("卡内信息"));
		// with its image item
		assertEquals(1, images(house.findViewById(R.id.info_layout)));
		assertEquals(house.getString(R.string.vip_no) + "600001", text(house, R.id.vip_number));
		assertEquals(house.getString(R.string.zkung_refresh), text(house, R.id.vip_apply));
		// The house card is stored under the user name "zkungfu", with the number sent by the
		// backend.
		assertEquals("600001", new MyVipDBHelper(house, DWConstants.USER_VIP, null, DWConstants.SQLLite_VERSION).loadByUserName("zkungfu", "1")
				.get("vnumber"));
		// The tap opens the full-screen view, where the same id holds the barcode, so the view is
		// looked up again after the click.
		house.findViewById(R.id.vip_image).performClick();
		ImageView back = (ImageView) house.findViewById(R.id.vip_image);
		assertNotNull(house.findViewById(R.id.now_time));
		// full screen, the barcode turned a quarter
		File file = new File(cacheDir(), "merchantvip/backBit11.png");
		byte[] barcode = barcode("600001");
		assertTrue(AppDriver.waitFor(() -> showsBarcode(back, file, barcode, true), 10000));
		// the thread that drew it ends
		assertTrue(AppDriver.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ThirdpartyVipImageActivity.LoadImage), 5000));
	}

	@Test
	public void beforeTheStandInAnswersTheTabShowsItsBuiltInHouseCard() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the tab cannot reach the backend. It must show the offer built
		// into the app, vid "906", with the apply label.
		shadowOf(cm).setActiveNetworkInfo(null);
		ThirdpartyVipImageActivity house = AppDriver.start(ThirdpartyVipImageActivity.class, new Intent());
		assertEquals("906", new MerchantVipDBHelper(house, DWConstants.MERCHANT_VIP, null, DWConstants.SQLLite_VERSION)
				.loadByUserName("zkungfu").get("vid"));
		assertEquals(house.getString(R.string.zkung_apply), text(house, R.id.vip_apply));
	}

	@Test
	public void theHouseCardsButtonAppliesReappliesOrRefreshesAsItsStateSays() {
		ThirdpartyVipImageActivity house = houseCard("test2", 2);
		Button button = (Button) house.findViewById(R.id.vip_apply);
		// no card yet: apply, at once (the offer has no form)
		assertEquals(house.getString(R.string.zkung_apply), button.getText().toString());
		button.performClick();
		// The apply needs no form. The label turns to refresh once the new card, with status "A",
		// is in the store.
		assertTrue(AppDriver.waitFor(() -> house.getString(R.string.zkung_refresh).equals(button.getText().toString()), 10000));
		Map<String, String> card = store.find("userVip", "uid", "2", "vid", "1");
		assertEquals("A", card.get("recStatus"));
		assertEquals(house.getString(R.string.vip_no) + card.get("vnumber"), text(house, R.id.vip_number));
		// refused by the merchant: a refresh shows it, and the button re-applies
		card.put("recStatus", "R");
		button.performClick();
		assertTrue(AppDriver.waitFor(() -> house.getString(R.string.zkung_reapply).equals(button.getText().toString()), 10000));
		button.performClick();
		Activity form = AppDriver.next(5000);
		assertEquals(UserVipApplyActivity.class, form.getClass());
		// The re-apply form is opened with afresh "true" and the refused card's uvid.
		assertEquals("true", form.getIntent().getStringExtra("afresh"));
		assertEquals(card.get("uvid"), form.getIntent().getStringExtra("uvid"));
	}
}
