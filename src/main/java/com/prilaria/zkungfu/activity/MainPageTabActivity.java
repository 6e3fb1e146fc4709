/*
 * Hosts a tab screen whose three radio buttons sit above a ViewFlipper content area, and fills
 * that area with embedded activities chosen by broadcast actions. Any code that broadcasts a
 * registered action string reaches mBroadcastReceiver, which maps the action to an activity class
 * and calls toActivity to run it under the LocalActivityManager and show its window. onCreate
 * registers that receiver before broadcasting "merchant_tab", so the first tab loads at start.
 * onResume and onNewIntent reuse the same broadcast path to switch screens after a restart flag or
 * a tapped notification. The receiver is unregistered in onDestroy.
 */
package com.prilaria.zkungfu.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.setting.ChangePWDActivity;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.LoginXMPPClient;
import com.prilaria.zkungfu.xmpp.XMPPClient;

/**
 * 
 * 程序入口
 * */
public class MainPageTabActivity extends BaseTabActivity {
	RadioGroup mRdioGropTab;
	/**
	 * Static, so it holds the most recently created instance of this activity.
	 */
	public static Context context;
	private NotificationManager mNM;
	/**
	 * Filled from the telephony device id in onCreate; onResume turns a null id into an empty
	 * string.
	 */
	private String userNumber;
	/**
	 * Read from the launching intent in onCreate and read again in each onResume.
	 */
	Bundle extras = null;
	/**
	 * 登录状态handler
	 * */
	LoginRefshHandler handler;
	LoginXMPPClient loginXMPPClient;
	/**
	 * 中间内容区
	 * */
	private ViewFlipper mViewFlipper;

	RadioButton maoYeBtn, myVipBtn, radiosettingBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpagetab);
		mViewFlipper = (ViewFlipper) findViewById(R.id.tab_content);
		context = MainPageTabActivity.this;// 设置context
		// Starts out logged off; onResume sets it to true only if the shared XMPP connection is
		// present, connected and authenticated.
		DWConstantVariable.isLogin = false;
		loginXMPPClient = new LoginXMPPClient(context);
		extras = getIntent().getExtras();
		handler = new LoginRefshHandler();
		// Must run after setContentView so findViewById finds the buttons, and before maoYeBtn is
		// checked further down.
		initRadio();
		VersionThread versionThread = new VersionThread();
		versionThread.start();
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		userNumber = tm.getDeviceId();
		// 注册广播接收器
		registerBoradcastReceiver();
		maoYeBtn.setChecked(true);
		this.setCurrentId(R.id.radio_zkungfu);
		// This is sent only after registerBoradcastReceiver has run, so the receiver gets it and
		// loads the first tab's content.
		sendBroadcast(new Intent("merchant_tab"));

	}

	/**
	 * activityId is the key for the LocalActivityManager: starting the same id again reuses that
	 * embedded activity, and CLEAR_TOP asks it to clear whatever sits above the target.
	 */
	public void toActivity(String activityId, Intent intent, Class<?> cls) {
		// The copy is taken before setClass, so it carries the caller's action and extras but not
		// the class set below.
		Intent mIntent = new Intent(intent);
		setActivityInWitchTab(mIntent);
		intent.setClass(this, cls);
		// 属性设置
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final Window w = getLocalActivityManager().startActivity(activityId,
				intent);
		final View view = w.getDecorView();
		// Clearing the flipper first keeps at most one embedded window in it, so showNext always
		// ends on the view just added.
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(view);
		mViewFlipper.showNext();

	}

	public void registerBoradcastReceiver() {
		// 注册广播接收器
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("merchant_tab");
		myIntentFilter.addAction("register_tab");
		myIntentFilter.addAction("settings_tab");

		myIntentFilter.addAction("MyMerchantDiscountListActivity");
		myIntentFilter.addAction("MyVipActivity");
		myIntentFilter.addAction("PayDiscountTabBarActivity");
		myIntentFilter.addAction("SpecialDiscountActivity");
		myIntentFilter.addAction("NearbyDiscountActivity");
		myIntentFilter.addAction("AddressActivity");
		myIntentFilter.addAction("SpecialDiscountDetailViewActivity");
		myIntentFilter.addAction("NewsActivity");
		myIntentFilter.addAction("NearbyNoticeActivity");
		myIntentFilter.addAction("UserCheckinsActivity");

		myIntentFilter.addAction("UserRostersTabBarActivity");
		myIntentFilter.addAction("UserInfoActivity");
		myIntentFilter.addAction("FeedBackActivity");
		myIntentFilter.addAction("AboutUSActivity");
		myIntentFilter.addAction("AddFriendsActivity");
		myIntentFilter.addAction("SearchAccountAddFriendActivity");
		myIntentFilter.addAction("SearchMSNFriendActivity");
		myIntentFilter.addAction("SearchMAILFriendActivity");
		myIntentFilter.addAction("AccountBindingActivity");
		myIntentFilter.addAction("ChangePWDActivity");
		myIntentFilter.addAction("FriendRecommendActivity");
		myIntentFilter.addAction("UserManorActivity");

		myIntentFilter.addAction("MerchantVIPImageActivity");
		myIntentFilter.addAction("UserVIPImageActivity");

		myIntentFilter.addAction("UserRosterChatActivity");
		myIntentFilter.addAction("MerchantVIPActivity");

		myIntentFilter.addAction("FavoritesDiscountActivity");

		// Only senders that hold DWConstants.BROADCAST_PERMISSION are delivered, so the app's own
		// sendBroadcast calls arrive only if it holds that permission as well.
		registerReceiver(mBroadcastReceiver, myIntentFilter, DWConstants.BROADCAST_PERMISSION, null);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Branches test suffixes in order and the first match wins. For example,
			// "ChangePWDActivity" matches no earlier suffix and opens ChangePWDActivity under that
			// id. The chain has no final else, so a registered action with no branch here does
			// nothing.
			String action = intent.getAction();// 获取Action标志

			if (action.endsWith("merchant_tab")) { // 根据标志启动特定Activity
				toActivity("merchant_tab", intent,
						ThirdpartyVipImageActivity.class);// 跳转到中间内容区,
			} else if (action.endsWith("settings_tab")) {
				toActivity("settings_tab", intent, UserSettingActivity.class);
			} else if (action.endsWith("MyMerchantDiscountListActivity")) {
				toActivity("MyMerchantDiscountListActivity", intent,
						MyMerchantDiscountListActivity.class);
			} else if (action.endsWith("MyVipActivity")) {
				toActivity("MyVipActivity", intent, MyVipActivity.class);
			} else if (action.endsWith("AddressActivity")) {
				toActivity("AddressActivity", intent, AddressActivity.class);
			} else if (action.endsWith("UserRostersTabBarActivity")) {
				toActivity("UserRostersTabBarActivity", intent,
						UserRostersTabBarActivity.class);
			} else if (action.endsWith("FeedBackActivity")) {
				toActivity("FeedBackActivity", intent, FeedBackActivity.class);
			} else if (action.endsWith("AboutUSActivity")) {
				toActivity("AboutUSActivity", intent, AboutUSActivity.class);
			} else if (action.endsWith("MerchantVIPImageActivity")) {
				toActivity("MerchantVIPImageActivity", intent,
						MerchantVIPImageActivity.class);
			} else if (action.endsWith("UserVIPImageActivity")) {
				toActivity("UserVIPImageActivity", intent,
						UserVIPImageActivity.class);
			} else if (action.endsWith("UserRosterChatActivity")) {
				toActivity("UserRosterChatActivity", intent,
						UserRosterChatActivity.class);
			} else if (action.endsWith("ChangePWDActivity")) {
				toActivity("ChangePWDActivity", intent, ChangePWDActivity.class);// 修改登录密码
			} else if (action.endsWith("MerchantVIPActivity")) {
				toActivity("MerchantVIPActivity", intent,
						MerchantVIPActivity.class);
			} else if (action.endsWith("FriendRecommendActivity")) {
				toActivity("FriendRecommendActivity", intent,
						FriendRecommendActivity.class);// 好友推荐
			} else if (action.endsWith("UserInfoActivity")) {
				toActivity("UserInfoActivity", intent,
						UserInfoActivity.class);// 查看资料

			} else if (action.endsWith("FavoritesDiscountActivity")) {
				toActivity("FavoritesDiscountActivity", intent,
						FavoritesDiscountActivity.class);// 折扣收藏
			}

		}
	};

	/**
	 * 应用再次打开，处理状态
	 * */

	protected void onResume() {
		super.onResume();
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		// The connection is a static field shared with the XMPP client, so this only reflects its
		// live state and never reconnects.
		if (XMPPClient.connection != null
				&& XMPPClient.connection.isAuthenticated()
				&& XMPPClient.connection.isConnected()) {
			// 用户在线，修改用户状态
			DWConstantVariable.isLogin = true;
		}
		extras = getIntent().getExtras();
		if (userNumber == null) {
			userNumber = "";
		}

		// Values 1 and 2 lead to the same steps: select the first tab, reload its content by
		// broadcast, then set the flag back to 0 so later resumes skip this.
		if (XMPPClient.isRestar == 1) {
			maoYeBtn.setChecked(true);
			MainPageTabActivity.this.setCurrentId(R.id.radio_zkungfu);
			sendBroadcast(new Intent("merchant_tab"));
			XMPPClient.isRestar = 0;
		}
		if (XMPPClient.isRestar == 2) {
			maoYeBtn.setChecked(true);
			MainPageTabActivity.this.setCurrentId(R.id.radio_zkungfu);
			sendBroadcast(new Intent("merchant_tab"));
			XMPPClient.isRestar = 0;
		}
		try {
			// System.gc only asks the VM to collect and may do nothing.
			System.gc();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extra = intent.getExtras();

		// A new intent whose "isintent" extra is an empty string, or that has no extras, leaves
		// the current tab and the notifications as they are.
		if (extra == null || "".equals(extra.getString("isintent"))) {
			return;
		}
		// 清除通知栏中的通知
		mNM.cancel(10);
		mNM.cancel(11);
		mNM.cancel(12);
		mNM.cancel(13);
		mNM.cancel(14);
		mNM.cancel(16);
		mNM.cancel(17);
		mNM.cancel(24);
		mNM.cancel(25);
		mNM.cancel(27);
		mNM.cancel(28);
		mNM.cancel(6);
		mNM.cancel(23);
		mNM.cancel(29);
		String isintent = extra.getString("isintent");

		// Only these two targets move the tab selection first. For example, "MyVipActivity" checks
		// myVipBtn, and the broadcast below then opens MyVipActivity in the content area. Other
		// targets keep the current tab.
		if ("MyVipActivity".equals(isintent)) {
			myVipBtn.setChecked(true);
			MainPageTabActivity.this.setCurrentId(R.id.radio_myvip);
		} else if ("FavoritesDiscountActivity".equals(isintent)) {
			radiosettingBtn.setChecked(true);
			MainPageTabActivity.this.setCurrentId(R.id.radio_setting);
		}
		sendBroadcast(new Intent(isintent));
		// Takes the routing extra off the intent passed to this call.
		intent.removeExtra("isintent");

	}

	protected void onDestroy() {
		// Undoes registerBoradcastReceiver before the base class tears down.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();

	}

	private void initRadio() {

		maoYeBtn = (RadioButton) findViewById(R.id.radio_zkungfu);
		myVipBtn = (RadioButton) findViewById(R.id.radio_myvip);

		radiosettingBtn = (RadioButton) findViewById(R.id.radio_setting);

		// The activity itself is passed as the listener, so tab changes go to its own
		// checked-change callback.
		maoYeBtn.setOnCheckedChangeListener(this);

		myVipBtn.setOnCheckedChangeListener(this);
		radiosettingBtn.setOnCheckedChangeListener(this);

	}

	class VersionThread extends Thread {
		public void run() {
			
			// An implicit service intent built from the action alone, started from this background
			// thread.
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.prilaria.zkungfu.activity.service.UpdateService");
			startService(serviceIntent);
		}
	}

	class RestarLoginThread extends Thread {
		public void run() {
			// reStarLogin runs off the main thread. Success posts 0 and failure posts 1 to
			// handler.
			boolean isLogin = loginXMPPClient.reStarLogin();
			if (isLogin) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created in onCreate, so its messages are handled on the main thread. Neither 0 nor any other
	 * value does anything at present.
	 */
	private class LoginRefshHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			{

			}
				break;

			default:
				break;
			}
		}
	}
}
