/*
 * Favourites list base that puts a header layout over the pull-to-refresh list. Its own
 * initialisation creates none of the base's EmptyView, leaving the empty view to the subclass.
 * Footer paging counts the rows of whatever adapter the subclass installs.
 */
package com.prilaria.zkungfu.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Base for the favourites list: a title bar with a delete switch over a pull-to-refresh list,
 * and an inclusive page window pageStart..pageEnd. The subclass owns the rows, the adapter and
 * the empty view.
 */
public class BaseFavoritesListActivity extends BaseListActivity {

	TextView titleText;
	/**删除状态切换按钮*/
	Button deleteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	void setContent() {
		setContent(R.layout.header_favorites, R.layout.merchantoutlet_pull_to_refresh);
	}

	/**
	 * Replaces the base init entirely: no EmptyView is created or attached. pageSize must still be
	 * set before initList, or later paging would not move the window.
	 */
	@Override
	void init() {
		// 9 - 0 + 1 = 10 rows per page.
		pageSize = pageEnd - pageStart + 1;
		titleText = (TextView) findViewById(R.id.title);
		deleteButton = (Button) findViewById(R.id.favorites_delete);
		initList();
	}

	/** The rows live in the subclass, so they are counted through the list adapter it has set. */
	@Override
	protected void addFooterViewByLocalData() {
		ListAdapter listAdapter = getListAdapter();
		// Example: an adapter with 12 rows and pageSize 10 adds the footer and sets the window to
		// 12..21. No adapter yet counts as 0 rows and changes nothing.
		addFooterViewAfter(listAdapter == null ? 0 : listAdapter.getCount());
	}
}
