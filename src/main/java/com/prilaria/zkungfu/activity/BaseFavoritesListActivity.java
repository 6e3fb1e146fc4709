package com.prilaria.zkungfu.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Base for the favourites list: a title bar with a delete switch over a pull-to-refresh list,
 * and an inclusive page window pageStart..pageEnd. The subclass owns the rows, the adapter and
 * the empty view.
 */
public class BaseFavoritesListActivity extends ListActivity {

	TextView titleText;
	/**删除状态切换按钮*/
	Button deleteButton;
	PullToRefreshListView listView;
	//分页
	int pageStart = 0;
	int pageEnd = 9;
	int pageSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		View titleHeader = inflater.inflate(R.layout.header_favorites, null);
		View list = inflater.inflate(R.layout.merchantoutlet_pull_to_refresh, null);
		myLayout.addView(titleHeader);
		myLayout.addView(list);
		setContentView(myLayout);
		init();
	}

	void init() {
		// 9 - 0 + 1 = 10 rows per page.
		pageSize = pageEnd - pageStart + 1;
		titleText = (TextView) findViewById(R.id.title);
		deleteButton = (Button) findViewById(R.id.favorites_delete);
		// The layout's list must be a PullToRefreshListView, or this cast throws.
		listView = (PullToRefreshListView) getListView();
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		// Footer loading keeps the current window; only a pull refresh resets it.
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
	}

	/** 回到第一页重新加载 */
	protected void refresh() {
		pageStart = 0;
		pageEnd = 9;
		refreshData();
	}

	/** 刷新方法 */
	protected void refreshData() {
		if (listView != null) {
			listView.prepareForRefresh();
		}
	}

	/** 刷新完成 */
	protected void refreshComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	/** FOOT刷新完成 */
	protected void footRefreshComplete() {
		if (listView != null) {
			listView.onFootRefreshComplete();
		}
	}

	protected void noMoreData() {
		if (listView != null) {
			listView.noMoreData();
		}
	}

	protected void addFooterView() {
		if (listView != null) {
			listView.addFooterView();
		}
	}

	/**
	 * The rows live in the subclass, so they are counted through the list adapter it has set.
	 * Only with at least one full page: 23 rows give the next window 23..32.
	 */
	protected void addFooterViewByLocalData() {
		ListAdapter listAdapter = getListAdapter();
		int count = listAdapter == null ? 0 : listAdapter.getCount();
		if (count >= pageSize) {
			addFooterView();
			pageStart = count;
			pageEnd = count + pageSize - 1;
		}
	}
}
