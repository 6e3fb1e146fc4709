/*
 * Shows the cities for the current city setting in a grid, loaded from a local database, and lets
 * the user narrow the list with typed text. A tap stores the chosen city, records a refresh date
 * and returns to the main tab screen. mapList is shared by the adapter and both listeners: they
 * clear and refill it in place and then notify the adapter. onCreate requests the custom title
 * before setContentView and sets its layout afterwards, so the title views can only be looked up
 * after that point.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.db.helper.UserCitySelectDBHelper;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class UserCitySelectActivity extends BaseActivity {

	WebPicAdapter adapter;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	TextView testtitle;
	UserCitySelectDBHelper userCitySelectDBHelper;
	SystemDBhelper systemDBhelper;
	String city;
	Context context;
	AutoCompleteTextView autoCompleteTextView;
	Button btn;
	GridView merchantGridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		LayoutInflater layoutinflate = (LayoutInflater) UserCitySelectActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		merchantGridview = (GridView) layoutinflate.inflate(R.layout.citygridview,
				null, false);
		merchantGridview.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_logo3));
		userCitySelectDBHelper = new UserCitySelectDBHelper(
				this.getApplicationContext(), "userCitySelectDBHelper", null,
				DWConstants.SQLLite_VERSION);
		systemDBhelper = new SystemDBhelper(this.getApplicationContext(),
				"SystemDBhelper", null, DWConstants.SQLLite_VERSION);
		city = CityUtil.selectCityValue(UserCitySelectActivity.this);

		// An empty filter is passed on first load; the search button later passes the typed text
		// in upper case.
		userCitySelectDBHelper.loadAll(mapList, city, "");
		adapter = new WebPicAdapter(this, mapList,
				R.layout.city_select_item, new String[] { "name",
						"cityselect" }, new int[] { R.id.itemtext, R.id.item_img },"city");
		merchantGridview.setAdapter(adapter);
		merchantGridview.setOnItemClickListener(cityClickListener);
		
		setContentView(merchantGridview);
		context = this;
		// Setting the title layout after setContentView makes the title views available to the
		// findViewById calls that follow.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_city);
		testtitle = (TextView) findViewById(R.id.title);
		if (!("" == city)) {

			testtitle.setText(getString(R.string.now_city) + city);
		} else {
			testtitle.setText(getString(R.string.user_city));
		}
		// The search box and button are wired only when the first load returned at least one row.
		if(mapList.size()>0){
			selectList();
		}
		
	}
	void selectList(){
		autoCompleteTextView=(AutoCompleteTextView)findViewById(R.id.autocomplete_country); 
		// Suggestions start after a single typed character.
		autoCompleteTextView.setThreshold(1);
		btn=(Button)findViewById(R.id.autocomplete_btn);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) autoCompleteTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The list is refilled in place because the adapter holds this same list object;
				// replacing it would leave the grid showing old rows.
				mapList.clear();
				userCitySelectDBHelper.loadAll(mapList, city, SystemUtil
						.isStrNull(autoCompleteTextView.getText()).toUpperCase());
				adapter.notifyDataSetChanged();
				
				
			}
			
		});
 
	}
	AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Rows whose name is null or empty are ignored, so tapping them does nothing.
			if (!"".equals(SystemUtil.isStrNull(mapList.get(position).get(
					"name")))) {

				CityUtil.updateCityValue(UserCitySelectActivity.this, SystemUtil
						.isStrNull(mapList.get(position).get("name")));
				// Runs after the new city name has been stored, so it sees the updated value.
				CityUtil.selectCityid(UserCitySelectActivity.this);
				cityselect(true);
			}
		
		}
		
	};

	

	/**
	 * 记录刷新时间，清空缓存后回到主页
	 */
	public void cityselect(Boolean isBool) {
		Date curDate = new Date(System.currentTimeMillis());
		String today = SystemUtil.date_formate7.format(curDate);
		// Today's date, formatted with date_formate7, is saved as the refresh record.
		systemDBhelper.insertsys(today, "login", "refresh");
		if (isBool) {
			// With true, the main screen opens only if cleanCache reports success; with false, it
			// always opens and no cache is cleared.
			boolean b = currentUserDBHelper.cleanCache();
			if (b && isBool) {
				itMainPageTab();
				
			}
		} else {
			itMainPageTab();
		}
	}
	private void itMainPageTab(){
		// The XMPPClient.isRestar flag is set to 1 before the main screen is started.
		XMPPClient.isRestar=1;
		Intent intent = new Intent();
		intent.putExtra("isFirst", true);
		intent.setClass(UserCitySelectActivity.this,
				MainPageTabActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainPageTabActivity in the task
		// instead of stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		UserCitySelectActivity.this.finish();
	}
	
	/**
	 * The row list and the adapter's cache are emptied whenever the screen closes, whether by a
	 * city tap or by other means.
	 */
	@Override
	public void finish() {
		super.finish();
		if (mapList != null) {
			mapList.clear();
		}
		if (adapter != null) {
			adapter.cleanCache();
		}
	}

}
