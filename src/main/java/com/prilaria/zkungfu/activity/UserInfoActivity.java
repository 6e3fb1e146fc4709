/*
 * Shows and edits the current user's profile as a nine-row list of label and value pairs. The rows
 * are sex, astro, nickname, birthday, email, phone, introduction, address and home. getListData
 * rebuilds userInfoList in place from currentUserDBHelper, and the SimpleAdapter reads that same
 * list. Each edit writes the User back to the database, rebuilds the rows, notifies the adapter
 * and sets userisChange. Sex is toggled directly, birthday uses a DatePickerDialog, and the other
 * rows open a CommonDialog with a UserActionCallback. When the activity is destroyed after any
 * change, the stored user is sent with UserProfileXMPPClient, and a toast appears if that call
 * reports failure.
 */
package com.prilaria.zkungfu.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.common.ActionCallback;
import com.prilaria.zkungfu.activity.common.CommonDialog;
import com.prilaria.zkungfu.activity.util.UserInfoUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.UserProfileXMPPClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends BaseActivity {

	TextView testtitle;

	List<WeakHashMap<String, Object>> userInfoList = new ArrayList<WeakHashMap<String, Object>>();

	SimpleAdapter adapter = null;

	private LayoutInflater layoutinflate;

	private LayoutInflater listlayout;

	boolean userisChange = false;

	String[] SYSTEM_ASTRO_LIST;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept for the XMPP call in onDestroy, which runs after the
		// activity is being torn down.
		context = this.getApplicationContext();
		LinearLayout myLayout = new LinearLayout(this);
		// 1 is LinearLayout.VERTICAL, so the header sits above the list.
		myLayout.setOrientation(1);
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();

		View topHead = layoutinflate.inflate(R.layout.discountinfo_header, null);
		View list = listlayout.inflate(R.layout.userinfo, null);

		myLayout.addView(topHead);
		myLayout.addView(list);

		setContentView(myLayout);
		testtitle = (TextView) findViewById(R.id.dis_title);
		testtitle.setText(R.string.my_profile);

		// Array order matters: getListData parses the stored astro string as an index into this
		// array, so "0" shows the first entry and "11" the last.
		SYSTEM_ASTRO_LIST = new String[] { getString(R.string.system_astro_0),
				getString(R.string.system_astro_1),
				getString(R.string.system_astro_2),
				getString(R.string.system_astro_3),
				getString(R.string.system_astro_4),
				getString(R.string.system_astro_5),
				getString(R.string.system_astro_6),
				getString(R.string.system_astro_7),
				getString(R.string.system_astro_8),
				getString(R.string.system_astro_9),
				getString(R.string.system_astro_10),
				getString(R.string.system_astro_11) };

		// The rows must be filled before the adapter is built; if there is no current user, the
		// list stays empty.
		getListData();

		String[] from = { "userinfo_lable", "userinfo_value" };

		adapter = new SimpleAdapter(this, userInfoList,
				R.layout.userinfo_grid_item, from, new int[] {
						R.id.userinfo_lable, R.id.userinfo_value });
		ListView listView = (ListView) findViewById(R.id.userinfo_gride);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(listener);

		adapter.notifyDataSetChanged();

		UserInfoUtil.initUserInfo(this, false,
				currentUserDBHelper.getCurrentUser(), null);

	}

	/**
	 * 用户信息列表点击事件，用户点击后修改其信息
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The user is read again on each click, and position matches the row order built in
			// getListData (0 = sex through 8 = home).
			final User user = currentUserDBHelper.getCurrentUser();

			switch (position) {
			case 0: /* 基本信息：性别的设定 */
				Integer sex = user.getSex();
				// Toggle rule: null or 0 becomes 1, and any other value becomes 0. getListData
				// shows values above 0 as male.
				if (sex == null || sex == 0) {
					user.setSex(1);
				} else {
					user.setSex(0);
				}
				currentUserDBHelper.updateCurrentUser(user);

				userisChange = true;
				getListData();
				adapter.notifyDataSetChanged();
				break;
				
			case 1: /* 基本信息：星座的设定 */
				ActionCallback actionCallback = new UserActionCallback() {
					@Override
					public void setValue(String newValue) {
						user.setAstro(newValue);
						currentUserDBHelper.updateCurrentUser(user);
					}
				};
				
				CommonDialog.openSpinnerDialog(
								UserInfoActivity.this,
								getString(R.string.userinfo_astro), 
								SYSTEM_ASTRO_LIST,
								user.getAstro(), actionCallback);
				break;
			case 2: /* 基本信息：昵称设定 */
				ActionCallback actionCallback1 = new UserActionCallback() {
					@Override
					public void setValue(String newValue) {
						user.setName(newValue);
						currentUserDBHelper.updateCurrentUser(user);
					}
				};
				
				CommonDialog.openDialog(
						UserInfoActivity.this,
						getString(R.string.userinfo_nickname),
						user.getName(), actionCallback1, false);
				break;
				
			case 3: { /* 基本信息：生日设定 */
				Date dt = user.getBirthday();
				// With no stored birthday, the picker opens on today's date.
				Calendar c = Calendar.getInstance(Locale.CHINA);
				if (dt != null) {
					c.setTime(dt);
				}

				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed
				// through unchanged; March is 2 both here and in onDateSet.
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Calendar c = Calendar.getInstance(Locale.CHINA);
						// Only the date fields are set, so the stored Date keeps the time of day
						// at which the pick was made.
						c.set(year, monthOfYear, dayOfMonth);
						user.setBirthday(c.getTime());
						currentUserDBHelper.updateCurrentUser(user);

						userisChange = true;
						getListData();
						adapter.notifyDataSetChanged();
					}
				};

				DatePickerDialog datePickerDialog = new DatePickerDialog(UserInfoActivity.this,
						callBack, year, month, day);
				datePickerDialog.show();
				break;
				
			}
			case 4: { /* 基本信息：email设定 */
				ActionCallback actionCallbackMail = new UserActionCallback() {
					@Override
					public void setValue(String newValue) {
						// An invalid address shows a toast and leaves the user unchanged, but
						// callback still rebuilds the list and sets userisChange.
						if (isEmail(newValue) == false) {
							Toast.makeText(
									UserInfoActivity.this,
									getString(R.string.user_binding_message_input_mail),
									Toast.LENGTH_LONG).show();
						} else {
							user.setPersonMail(newValue);
							currentUserDBHelper
									.updateCurrentUser(user);
						}
					}
				};
				
				CommonDialog.openDialog(
						UserInfoActivity.this,
						getString(R.string.userinfo_mail),
						user.getPersonMail(),
						actionCallbackMail, false);
		
				break;
			}
			
			
			case 5: { /* 基本信息：手机设定 */
				ActionCallback actionCallbackPhone = new UserActionCallback() {
					@Override
					public void setValue(String newValue) {
						// Same as email: an invalid number only shows a toast, while the refresh
						// and change flag still happen in callback.
						if (isCellphone(newValue) == false) {
							Toast.makeText(
									UserInfoActivity.this,
									getString(R.string.user_binding_message_input_mobile),
									Toast.LENGTH_LONG).show();
						} else {
							user.setPersonMobile(newValue);
							currentUserDBHelper
									.updateCurrentUser(user);
						}
					}
				};
				
				CommonDialog.openDialog(
						UserInfoActivity.this,
						getString(R.string.userinfo_phone),
						user.getPersonMobile(),
						actionCallbackPhone, true);
				break;
			}
			case 6: { /* 基本信息：个人介绍设定 */
				ActionCallback actionCallbackIntro = new UserActionCallback() {

					@Override
					public void setValue(String newValue) {
						user.setIntroduction(newValue);
						currentUserDBHelper.updateCurrentUser(user);
					}
				};

				CommonDialog.openDialog(UserInfoActivity.this,
						getString(R.string.userinfo_intro),
						user.getIntroduction(), actionCallbackIntro, false);
				break;
			}
			case 7: { /* 基本信息：地址设定 */
				ActionCallback actionCallbackAdd = new UserActionCallback() {
					@Override
					public void setValue(String newValue) {
						user.setAddress(newValue);
						currentUserDBHelper.updateCurrentUser(user);
					}
				};

				CommonDialog.openDialog(
						UserInfoActivity.this,
						getString(R.string.userinfo_address),
						user.getAddress(), actionCallbackAdd, false);

				break;
			}
			case 8: { /* 基本信息：家庭住址设定 */
				ActionCallback actionCallbackHome = new UserActionCallback() {
					@Override
					public void setValue(String newValue) {
						user.setHome(newValue);
						currentUserDBHelper.updateCurrentUser(user);
					}
				};

				CommonDialog.openDialog(UserInfoActivity.this,
						getString(R.string.userinfo_home),
						user.getHome(), actionCallbackHome, false);
				break;
			}
			}
		}
	};

	/**
	 * 修改用户信息的回调内部类，用户修改用户的信息后，使用它来更新用户信息的显示
	 */
	 abstract class UserActionCallback implements ActionCallback {

		/**
		 * The order is store the value, rebuild the rows and notify, then mark the profile as
		 * changed so onDestroy sends it.
		 */
		@Override
		public void callback(String newValue) {
			setValue(newValue);
			refreshActivity();
			userisChange = true;
		}

		abstract void setValue(String newValue);
		
		public void refreshActivity() {
			getListData();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The profile is sent at most once per change set; the flag is reset afterwards whether or
		// not the send succeeded.
		if (userisChange) {
			User user = currentUserDBHelper.getCurrentUser();
			UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(
					user);
			// handle returning false is treated as a network failure and shown as a short toast.
			if (!userProfileXMPPClient.handle(context)) {
				Toast.makeText(this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
			userisChange = false;
		}
	}

	/**
	 * 读取用户的信息，其中包括用户的性别，星座，昵称，生日，email，电话，个人介绍，地址和家庭住址等
	 * 
	 * @return 用户信息列表，如果当前用户不存在，则返回null
	 */
	private List<WeakHashMap<String, Object>> getListData() {

		User user = currentUserDBHelper.getCurrentUser();
		if (user == null) {
			// Returning null leaves userInfoList untouched, so any earlier rows stay on screen.
			return null;
		} else {

			// Cleared in place because the adapter holds this list object.
			userInfoList.clear();

			WeakHashMap<String, Object> dataSex = new WeakHashMap<String, Object>();
			dataSex.put("userinfo_lable", getString(R.string.userinfo_sex));
			// The default of 0 is set on the in-memory User only and is not written to the
			// database here.
			if (user.getSex() == null) {
				user.setSex(0);
			}
			dataSex.put("userinfo_value",
					user.getSex() > 0 ? getString(R.string.userinfo_value_male)
							: getString(R.string.userinfo_value_female));
			userInfoList.add(dataSex);
			
			WeakHashMap<String, Object> dataAstro = new WeakHashMap<String, Object>();
			dataAstro.put("userinfo_lable", getString(R.string.userinfo_astro));
			if (user.getAstro() == null) {
				user.setAstro("0");
			}
			int astroInt = 0;
			try{
				// A non-numeric astro such as "abc" leaves astroInt at 0, so the first entry is
				// shown; "5" shows SYSTEM_ASTRO_LIST[5].
				astroInt = Integer.parseInt(user.getAstro());
			} catch (NumberFormatException e) {
				
			}
			dataAstro.put("userinfo_value",
					SYSTEM_ASTRO_LIST[astroInt]);
			userInfoList.add(dataAstro);
			
			WeakHashMap<String, Object> dataNickName = new WeakHashMap<String, Object>();
			dataNickName.put("userinfo_lable",
					getString(R.string.userinfo_nickname));
			dataNickName.put("userinfo_value", user.getName());
			userInfoList.add(dataNickName);

			WeakHashMap<String, Object> dataBirthday = new WeakHashMap<String, Object>();
			dataBirthday
					.put("userinfo_lable", getString(R.string.userinfo_birth));
			dataBirthday.put("userinfo_value",
					SystemUtil.getUserBirthday(user));
			userInfoList.add(dataBirthday);

			WeakHashMap<String, Object> dataMail = new WeakHashMap<String, Object>();
			dataMail.put("userinfo_lable", getString(R.string.userinfo_mail));
			dataMail.put("userinfo_value", user.getPersonMail());
			userInfoList.add(dataMail);

			WeakHashMap<String, Object> dataPhone = new WeakHashMap<String, Object>();
			dataPhone.put("userinfo_lable", getString(R.string.userinfo_phone));
			dataPhone.put("userinfo_value", user.getPersonMobile());
			userInfoList.add(dataPhone);

			WeakHashMap<String, Object> dataIntro = new WeakHashMap<String, Object>();
			dataIntro.put("userinfo_lable", getString(R.string.userinfo_intro));
			dataIntro.put("userinfo_value", user.getIntroduction());
			userInfoList.add(dataIntro);

			WeakHashMap<String, Object> dataAddress = new WeakHashMap<String, Object>();
			dataAddress
					.put("userinfo_lable", getString(R.string.userinfo_address));
			dataAddress.put("userinfo_value", user.getAddress());
			userInfoList.add(dataAddress);

			WeakHashMap<String, Object> dataHome = new WeakHashMap<String, Object>();
			dataHome.put("userinfo_lable", getString(R.string.userinfo_home));
			dataHome.put("userinfo_value", user.getHome());
			userInfoList.add(dataHome);
			return userInfoList;

		}

	}

	/**
	 * 电子邮件合法性判断
	 */
	private boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		// matches() tests the whole string, so surrounding text or spaces make it fail.
		return m.matches();
	}

	/**
	 * 手机号码合法性判断
	 */
	private boolean isCellphone(String phone) {
		// 以1开头的11位数字
		Pattern p = Pattern.compile("1[0-9]{10}");
		Matcher m = p.matcher(phone);
		// The whole input must match, so "12345678901" passes while a number with a leading "+" or
		// a space fails.
		return m.matches();
	}

	
}
