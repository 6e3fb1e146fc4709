/*
 * Union merchant list base: the plain title header over the pull-to-refresh list, with the base
 * paging. Its row list is the base mapList object itself, so the base footer paging counts union
 * rows without an override.
 */
package com.prilaria.zkungfu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Base for the union merchant list: the title header over a pull-to-refresh list, with an
 * inclusive page window pageStart..pageEnd.
 */
public class BaseMerchantUnionListActivity extends BaseListActivity {

	//联盟商家数据List: the base's rows, so that its paging counts them
	ArrayList<WeakHashMap<String, Object>> merchantUnionMapList = mapList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	void setContent() {
		setContent(R.layout.header, R.layout.merchantoutlet_pull_to_refresh);
	}

	/** 标题：联盟商家，不显示添加好友按钮 */
	void initTitle() {
		// Must run after onCreate has set the content, or these lookups return null.
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.base_union_title);
		Button addFriendBtn = (Button) findViewById(R.id.friend_add);
		addFriendBtn.setVisibility(View.GONE);
	}
}
