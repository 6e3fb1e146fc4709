/*
 * Shows a settings menu as a list, choosing between a short guest menu and a longer member menu by
 * comparing the stored current user name with the device ID. onCreate and changeAdapter fill the
 * parallel label and description arrays, getUserSettings turns them into the list behind the
 * SimpleAdapter, and the click listener maps each 1-based row to a broadcast, a started activity
 * or a dialog. Logout opens the login screen, reports statistics and starts a thread chain that
 * clears the cache, deletes the current user and cancels notifications through a handler.
 * onRestart rebuilds the menu so it reflects any login change made on another screen.
 */
package com.prilaria.zkungfu.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.setting.AccountBindingActivity;
import com.prilaria.zkungfu.activity.util.Statistics;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.FileStreamUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UserSettingActivity extends ListActivity {
	public static String isUserlogin = "";
	SimpleAdapter adapter;
	Context c;
	NotificationManager mNM;
	ProgressDialog mProgressDialog;
	CurrentUserDBHelper currentUserDBHelper;
	ProgressDialog proDialog;
	CheckBox unlockCheckBox;
	View view;
	/**
	 * Member menu labels, thirteen entries in the order userSettingGrid expects for cases 1 to 13;
	 * onCreate or changeAdapter may replace it with the seven-entry guest list.
	 */
	int lables[] = {     
			R.string.user_info,
			R.string.recommend, 
			R.string.my_userprize,
			R.string.user_setting_change_pass,
			R.string.user_setting_account_binding, 
			R.string.user_city, 
			R.string.user_setting_discount_alert,
			R.string.user_setting_exit_app, R.string.tell_friend,
			R.string.user_setting_logout, R.string.user_setting_clear_cache,
			R.string.feedback, R.string.abooutus

	};

	/**
	 * Description for each label at the same index; it must be at least as long as lables, or
	 * getUserSettings throws on the missing index.
	 */
	int lable_description[] = {
			R.string.user_info_des, 
			R.string.recommend_info, 
			R.string.my_userprize_desc,
			R.string.user_setting_change_pass_description,
			R.string.user_setting_account_binding_description,
			R.string.user_city_info,
			R.string.user_setting_discount_alert_description, R.string.exit_q,
			R.string.tell_friend_info,
			R.string.user_setting_logout_description,
			R.string.user_setting_clear_cache_description, R.string.feedback_t,
			R.string.abooutus_info

	};

	
	/**
	 * Map keys written by getUserSettings; SimpleAdapter pairs each key with the view ID at the
	 * same index in to.
	 */
	String[] from = new String[] { "user_setting_lable",
			"user_setting_description" };

	int[] to = new int[] { R.id.user_setting_lable,
			R.id.user_setting_description };

	String userNumber = "";
	Bundle extras;
	/**
	 * The two choices of the discount alert dialog; an item's index is what gets stored under
	 * USER_DISCOUNT_ALERT_METHOD.
	 */
	private String[] SYSTEM_DIACOUNT_ALERT_LIST;

	List<Map<String, Object>> userSettingList = null;
	/**
	 * Created with the activity on the main thread, so LogOutThread's message is handled there,
	 * where the five notifications with IDs 0 to 4 are cancelled.
	 */
	Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mNM.cancel(0);
			mNM.cancel(1);
			mNM.cancel(2);
			mNM.cancel(3);
			mNM.cancel(4);
		}
	};
	/**
	 * Clears the database cache whenever any message reaches it.
	 */
	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentUserDBHelper.cleanCache();
		}
	};
	Window w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = this;
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		SYSTEM_DIACOUNT_ALERT_LIST = new String[] { 
				getString(R.string.prompt_all),
				getString(R.string.prompt_no)};

		this.setTitle(getString(R.string.my_setting));
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May be null, and in that case the default member menu is kept.
		userNumber = tm.getDeviceId();
		extras = getIntent().getExtras();

		if (userNumber != null) {
			// When the stored user name is the device ID or no user is stored, the guest menu is
			// used; onItemClick checks the exact opposite of this condition, so both always agree
			// on which menu is shown.
			if (userNumber.equals(currentUserDBHelper.getCurrentUserName())|| currentUserDBHelper.getCurrentUserName() == null) {
				lables = new int[] { 
						R.string.member_login,
						R.string.user_city, 
						R.string.user_setting_clear_cache,
						R.string.feedback,
						R.string.abooutus ,
						R.string.user_setting_exit_app,R.string.tell_friend
						};
				lable_description = new int[] {
						R.string.member_login_description,
						R.string.user_city_info,
						R.string.user_setting_clear_cache_description,
						R.string.feedback_t,
						R.string.abooutus_info,
						R.string.exit_q,
						R.string.tell_friend_info
						};
			}
		}
		// getUserSettings calls isEmpty on this field, so it must be non-null before the call; the
		// call then fills and returns this same list.
		userSettingList = new ArrayList<Map<String, Object>>();
		userSettingList = getUserSettings(lables, lable_description);
		adapter = new SimpleAdapter(this, userSettingList,
				R.layout.user_setting_grid_item, from, to);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(onclickListener);
		getListView()
				.setDivider(getResources().getDrawable(R.drawable.dashed_line));

	}

	/**
	 * Rebuilds the shared userSettingList in place from the two resource-ID arrays, one map per
	 * label, so an adapter already holding that list sees the new rows after notifyDataSetChanged.
	 */
	public List<Map<String, Object>> getUserSettings(int[] lables,
			int[] lable_description) {
		if (!userSettingList.isEmpty()) {
			userSettingList.clear();
		}
		for (int i = 0; i < lables.length; i++) {
			Map<String, Object> lable = new WeakHashMap<String, Object>();
			lable.put("user_setting_lable", getString(lables[i]));
			lable.put("user_setting_description",
					getString(lable_description[i]));
			userSettingList.add(lable);
		}
		return userSettingList;
	}

	/**
	 * Shows a confirm/skip dialog whose confirm button opens the URI in DWConstants.ANDOIR_SC with
	 * ACTION_VIEW; the message comes from SystemUtil.isStrNull applied to an empty builder.
	 */
	public void android_sc() {
		StringBuilder dialogMsg = new StringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.system_message));
		builder.setMessage(SystemUtil.isStrNull(dialogMsg));
		builder.setPositiveButton(getString(R.string.lockpattern_confirm_button_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(DWConstants.ANDOIR_SC));
						startActivity(intent);
					}
				});
		builder.setNegativeButton(
				getString(R.string.skip_button_label).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Row positions are 0-based, so one is added and both switches use 1-based cases that match
	 * the order of the current label array.
	 */
	private AdapterView.OnItemClickListener onclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the device id is null on devices without telephony
			if (userNumber == null || (!userNumber.equals(currentUserDBHelper.getCurrentUserName()) && currentUserDBHelper.getCurrentUserName() != null)) {
				userSettingGrid(position + 1);
			} else {
				noUserSettionGrid(position + 1);
			}
		}

		// Guest menu: 1 login, 2 city, 3 clear cache, 4 feedback, 5 about, 6 exit, 7 tell a
		// friend; most screens are reached by broadcasting an action name rather than starting an
		// activity directly.
		private void noUserSettionGrid(int position) {
			Intent newIntent = new Intent();
			switch (position) {
			case 1:
				logoutDialog(getString(R.string.login_dialog_text));
				break;
			case 2:
				city();
				break;
			case 3:
				new AlertDialog.Builder(UserSettingActivity.this)
						.setTitle(
								getString(R.string.clean_cache_q))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										mProgressDialog = new ProgressDialog(
												UserSettingActivity.this);
										// Style 0 is the spinner style, which shows no progress
										// count.
										mProgressDialog.setProgressStyle(0);
										mProgressDialog
												.setMessage(getString(R.string.loading));
										mProgressDialog.show();
										// The cache is cleaned right away in this click handler;
										// the progress dialog is dismissed only in the success
										// branch.
										boolean b = currentUserDBHelper
												.cleanCache();
										if (b) {
											DWConstantVariable.isFinish = true;
											mProgressDialog.dismiss();
											clearDialog(getString(
                                                    R.string.clean_cache_succeed));
										} else {
											clearDialog(getString(
													R.string.clean_cache_fail));
										}
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
				break;
			case 4:
				newIntent.setAction("FeedBackActivity");
				newIntent.putExtra("group", "userSettingGroup");
				sendBroadcast(newIntent);
				break;
			case 5:
				newIntent.setAction("AboutUSActivity");
				sendBroadcast(newIntent);
				break;
			case 6:
				dialog();
				break;
			case 7:
				tell_friend();

				break;
			}

		}

		// Member menu with thirteen cases in the order of the default lables array; cases 3, 4 and
		// 5 require isLogin and otherwise only show a login-first toast.
		private void userSettingGrid(int position) {
			Intent newIntent = new Intent();
			switch (position) {
			case 1:
				newIntent.setAction("UserInfoActivity");
				sendBroadcast(newIntent);
				break;
			case 2:
				newIntent.setAction("FriendRecommendActivity");
				sendBroadcast(newIntent);
				break;
			case 3:
				if (isLogin()) {
					newIntent.setAction("FavoritesDiscountActivity");
					sendBroadcast(newIntent);
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.login_first),
							Toast.LENGTH_SHORT).show();
				}

				break;
			
			case 4:
				if (isLogin()) {
					newIntent.setAction("ChangePWDActivity");
					sendBroadcast(newIntent);
				} else {
					Toast.makeText(UserSettingActivity.this,
							getString(R.string.login_first),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 5:
				if (isLogin()) {
					newIntent.setClass(UserSettingActivity.this,
							AccountBindingActivity.class);
					startActivity(newIntent);

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.login_first),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 6:
				city();
				break;
			case 7:
				// A missing or empty stored value falls back to index 0; for example, a stored "1"
				// preselects the second choice, and picking the first choice writes "0".
				int alertMethod = 0;
				String alertMethodStr = FileStreamUtil
						.readValue("USER_DISCOUNT_ALERT_METHOD");
				if (alertMethodStr != null && !alertMethodStr.equals("")) {
					// A stored value that is not a number makes parseInt throw
					// NumberFormatException.
					alertMethod = Integer.parseInt(alertMethodStr);
				}
				new AlertDialog.Builder(UserSettingActivity.this)
						.setTitle(
								getString(R.string.user_setting_discount_alert))
						.setSingleChoiceItems(SYSTEM_DIACOUNT_ALERT_LIST,
								alertMethod,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										FileStreamUtil
												.writeValue(
														"USER_DISCOUNT_ALERT_METHOD",
														whichButton + "");
										dialog.dismiss();
									}
								}).create().show();
				break;
			case 8:
				dialog();
				break;
			case 9:// tellfriend
				tell_friend();
				break;
			case 10:
				new AlertDialog.Builder(UserSettingActivity.this)
						.setTitle(getString(R.string.logout_q))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// The flag is set before logoutDialog runs, so it is
										// already true when the login screen is started.
										DWConstantVariable.isFinish = true;
										logoutDialog(getString(R.string.logout_q));

									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();

				break;
			case 11:
				new AlertDialog.Builder(UserSettingActivity.this)
						.setTitle(
								getString(R.string.clean_cache_q))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										mProgressDialog = new ProgressDialog(
												UserSettingActivity.this);
										mProgressDialog.setProgressStyle(0);
										mProgressDialog
												.setMessage(getString(R.string.loading));
										mProgressDialog.show();
										boolean b = currentUserDBHelper
												.cleanCache();
										if (b) {
											DWConstantVariable.isFinish = true;
											mProgressDialog.dismiss();
											clearDialog(getString(
                                                    R.string.clean_cache_succeed));
										} else {
											clearDialog(getString(
													R.string.clean_cache_fail));
										}
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
				break;
			case 12:
				newIntent.setAction("FeedBackActivity");
				// Unlike the guest feedback entry, this broadcast carries an "ff" extra instead of
				// the group extra.
				newIntent.putExtra("ff", "ff");
				sendBroadcast(newIntent);
				break;
			case 13:
				newIntent.setAction("AboutUSActivity");
				sendBroadcast(newIntent);
				break;
			}
		}
	};

	public void city() {
		Intent newIntent = new Intent();
		newIntent.setClass(this, UserCitySelectActivity.class);
		// REORDER_TO_FRONT reuses an existing city selection activity in the task instead of
		// creating a second one.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(newIntent);
	}

	public void tell_friend() {
		// An empty smsto: URI opens the messaging app with no recipient and with the tell-a-friend
		// text pre-filled as the body.
		Uri smsUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		intent.putExtra("sms_body", getString(R.string.tell_friend_message));
		startActivity(intent);
	}

	protected void clearDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.title));

		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * The msg argument is not used; the login screen is started first, then the statistics call is
	 * sent, then LogOutThread clears local user data off the main thread.
	 */
	protected void logoutDialog(String msg) {
		Intent intent = new Intent();

		intent.setClass(this, LoginActivity.class);
		intent.putExtra("group", "userSettingGroup");
		startActivity(intent);
		Statistics
				.statistics(
						this,
						SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(), 0,
								9, "1"),
						getApplicationContext());
		new LogOutThread().start();

	}

	/**
	 * Counts as logged in only when both a stored user name and a stored password exist.
	 */
	private boolean isLogin() {
		if (currentUserDBHelper.getCurrentUserName() != null
				&& currentUserDBHelper.getCurrentUserPwd() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; the activity finishes only when it was started
		// with extras, and the event is consumed either way; any other key returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (extras != null) {
				finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * Exit confirmation; any exception thrown while building the dialog is logged instead of
	 * propagating.
	 */
	protected void dialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_q));
			builder.setTitle(getString(R.string.title));

			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sends the same statistics payload as logout before leaving the app.
							Statistics.statistics(
									UserSettingActivity.this,
									SystemUtil
											.getUserStats(
													currentUserDBHelper.getCurrentUid(),
                                                    0,
                                                    9,
                                                    "1"),
									getApplicationContext());

							backHome();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	protected void backHome() {
		try {
			if (mNM != null) {
				// Cancelled inside try/catch so that a failure here still lets the exit steps
				// below run.
				mNM.cancel(88);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		// Above API level 7 the app goes to the home screen and ends the process; otherwise
		// ActivityManager.restartPackage is used instead.
		if (Build.VERSION.SDK_INT > 7) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	/**
	 * Uses the same guest test as onCreate, so a login or logout done on another screen changes
	 * the menu when the user returns.
	 */
	private void changeAdapter() {
		if (userNumber != null && (userNumber.equals(currentUserDBHelper.getCurrentUserName())|| currentUserDBHelper.getCurrentUserName() == null)) {
			lables = new int[] { 
					R.string.member_login,
					R.string.user_city, 
					R.string.user_setting_clear_cache,
					R.string.feedback,
					R.string.abooutus ,
					R.string.user_setting_exit_app,R.string.tell_friend
					
					};
			lable_description = new int[] {
					R.string.member_login_description,
					R.string.user_city_info,
					R.string.user_setting_clear_cache_description,
					R.string.feedback_t,
					R.string.abooutus_info,
					R.string.exit_q,
					R.string.tell_friend_info
					};
		} else {
			lables = new int[] { 
					R.string.user_info,
					R.string.recommend, 
					R.string.my_userprize,
					R.string.user_setting_change_pass,
					R.string.user_setting_account_binding,
					R.string.user_city,
					R.string.user_setting_discount_alert,
					R.string.user_setting_exit_app, R.string.tell_friend,
					R.string.user_setting_logout,
					R.string.user_setting_clear_cache, R.string.feedback,
					R.string.abooutus ,
					
					};

			lable_description = new int[] {
					R.string.user_info_des, 
					R.string.recommend_info, 
					R.string.my_userprize_desc,
					R.string.user_setting_change_pass_description,
					R.string.user_setting_account_binding_description,
					R.string.user_city_info,
					R.string.user_setting_discount_alert_description, R.string.exit_q,
					R.string.tell_friend_info,
					R.string.user_setting_logout_description,
					R.string.user_setting_clear_cache_description, R.string.feedback_t,
					R.string.abooutus_info 
					
					};
		}
		// The return value is not needed because the list the adapter holds is filled in place.
		getUserSettings(lables, lable_description);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Clears the cache, then deletes the stored current user; a failure in either step is printed
	 * and the thread still reaches Looper.loop.
	 */
	public class CleanThread extends Thread {
		public CleanThread() {
		}

		public void run() {
			// Gives this thread a Looper before the database work, and loop() at the end keeps the
			// thread processing its message queue.
			Looper.prepare();
			try {
				currentUserDBHelper.cleanCache();
				currentUserDBHelper.deleteCurrentUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.loop();  
		}
		
	}

	/**
	 * Started by logoutDialog; it starts CleanThread and signals logoutHandler at once, so the
	 * notifications can be cancelled before the cleanup finishes.
	 */
	public class LogOutThread extends Thread {
		public LogOutThread() {
		}

		public void run() {
			Looper.prepare();
			try {
				new CleanThread().start();
				// The message is sent to the main-thread handler because this thread is not the
				// one that owns logoutHandler.
				logoutHandler.sendEmptyMessage(0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.loop();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the activity comes back from another screen, such as the login screen, so the
		// rows match the current login state.
		changeAdapter();

	}
}
