/*
 * Card list base with a category, sort and search header over the list. It adds those widget
 * lookups and a user helper around the base init. Because it extends the list base rather than
 * BaseActivity, it opens its own CurrentUserDBHelper.
 */
package com.prilaria.zkungfu.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.util.DWConstants;

/**
 * Base for the merchant card lists: category, sort and search bar over a pull-to-refresh list,
 * with an inclusive page window pageStart..pageEnd.
 */
public class BaseListVipActivity extends BaseListActivity {

	/**用户登陆App本地存储信息*/
	CurrentUserDBHelper currentUserDBHelper;
	/**商户分类*/
	Button categoryButton;
	/**排序*/
	Button sortBtn;
	AutoCompleteTextView tv;
	Button searchBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	void setContent() {
		setContent(R.layout.header_list_vip, R.layout.vip_pull_to_refresh);
	}

	@Override
	void init() {
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLLite_VERSION);
		super.init();
		// These widgets come from the header that setContent placed, and onCreate has already run
		// setContent before init.
		categoryButton = (Button) findViewById(R.id.vipbutton);
		sortBtn = (Button) findViewById(R.id.sortbutton);
		tv = (AutoCompleteTextView) findViewById(R.id.searchTextView1);
		searchBtn = (Button) findViewById(R.id.searchBtn1);
	}
}
