/*
 * Hosts two tabs switched by two radio buttons. The first is a list of the current user's saved
 * contacts, built on this layout; the second runs UserPhoneBookActivity. The contact list is
 * rebuilt from UserRostersDBHelper on every resume, and tapping a row opens UserRosterChatActivity
 * for that name. The extras this activity was started with are copied into the phone-book intent,
 * and a "type" extra makes the phone book the first tab shown.
 */
package com.prilaria.zkungfu.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserRostersDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 联系人由2个tab组成：我的联系人（UserRostersDBHelper，点一个进入聊天）和手机通讯录（UserPhoneBookActivity）。
 * 调用者的参数（如分享、赠送时的type、upid、merchantinfo）原样交给通讯录，有type时先显示通讯录
 */
public class UserRostersTabBarActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;
	private RadioButton rostersRadio;
	private RadioButton phoneBookRadio;
	private ListView rostersList;
	private TextView emptyView;
	ArrayList<WeakHashMap<String, Object>> rosterMapList = new ArrayList<WeakHashMap<String, Object>>();
	CurrentUserDBHelper currentUserDBHelper;
	UserRostersDBHelper userRostersDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(HeaderActivity.title(UserRostersTabBarActivity.this,
				R.layout.header, R.layout.user_rosters_tab));
		((TextView) findViewById(R.id.title)).setText(getString(R.string.rosters_title));
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		userRostersDBHelper = new UserRostersDBHelper(getApplicationContext(),
				DWConstants.USER_ROSTERS, null, DWConstants.SQLLite_VERSION);

		rostersList = (ListView) findViewById(R.id.user_rosters_list);
		emptyView = (TextView) findViewById(R.id.user_rosters_empty);
		rostersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(UserRostersTabBarActivity.this, UserRosterChatActivity.class);
				// position indexes rosterMapList directly because this list has no header views.
				intent.putExtra("username", SystemUtil.isStrNull(rosterMapList.get(position).get("user_roster_name")));
				startActivity(intent);
			}
		});

		// initRadios must run before setupIntent: setupIntent checks a radio, which reaches
		// onCheckedChanged only if the listeners are set, and setupIntent assigns mHost before
		// that check.
		initRadios();
		setupIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so the list is current after returning from a chat.
		loadRosters();
	}

	private void loadRosters() {
		// Cleared first so rows from an earlier load never remain.
		rosterMapList.clear();
		userRostersDBHelper.loadAll(rosterMapList, currentUserDBHelper.getCurrentUid());
		rostersList.setAdapter(new SimpleAdapter(this, rosterMapList, R.layout.user_rosters_item,
				new String[] { "user_roster_name", "user_roster_nikename" },
				new int[] { R.id.user_rosters_name, R.id.user_rosters_nikename }));
		// Exactly one of the list and the empty text is visible.
		rostersList.setVisibility(rosterMapList.isEmpty() ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(rosterMapList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// An unchecked button also calls in, with isChecked false; only the newly checked one
		// switches tabs.
		if (isChecked) {
			switch (button.getId()) {
			case R.id.user_rosters_button0:
				mHost.setCurrentTabByTag("rosters_tab");
				break;
			case R.id.user_rosters_button1:
				mHost.setCurrentTabByTag("phonebook_tab");
				break;
			}
		}
	}

	private void initRadios() {
		rostersRadio = (RadioButton) findViewById(R.id.user_rosters_button0);
		phoneBookRadio = (RadioButton) findViewById(R.id.user_rosters_button1);
		rostersRadio.setOnCheckedChangeListener(this);
		phoneBookRadio.setOnCheckedChangeListener(this);
	}

	private void setupIntent() {
		mHost = getTabHost();
		Intent phoneBookIntent = new Intent(this, UserPhoneBookActivity.class);
		// With no extras, the phone book starts with only its class set.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			phoneBookIntent.putExtras(extras);
		}
		mHost.addTab(mHost.newTabSpec("rosters_tab")
				.setIndicator(getString(R.string.rosters_tab_contacts))
				.setContent(R.id.user_rosters_contacts));
		mHost.addTab(mHost.newTabSpec("phonebook_tab")
				.setIndicator(getString(R.string.rosters_tab_phonebook))
				.setContent(phoneBookIntent));
		// 分享、推荐、赠送给好友时从通讯录选
		if (extras != null && extras.getString("type") != null) {
			// setChecked fires onCheckedChanged, which selects the tab by its tag.
			phoneBookRadio.setChecked(true);
		} else {
			rostersRadio.setChecked(true);
		}
	}
}
