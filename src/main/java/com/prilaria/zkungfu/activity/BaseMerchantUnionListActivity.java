package com.prilaria.zkungfu.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Base for the union merchant list: the title header over a pull-to-refresh list, with an
 * inclusive page window pageStart..pageEnd.
 */
public class BaseMerchantUnionListActivity extends ListActivity {

	//刷新
	PullToRefreshListView listView;
	//空列表
	EmptyView emptyView;
	//分页
	int pageStart = 0;
	int pageEnd = 9;
	int pageSize;
	//联盟商家数据List
	ArrayList<WeakHashMap<String, Object>> merchantUnionMapList = new ArrayList<WeakHashMap<String, Object>>();
	//是否是刷新
	boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		View titleHeader = inflater.inflate(R.layout.header, null);
		View list = inflater.inflate(R.layout.merchantoutlet_pull_to_refresh, null);
		myLayout.addView(titleHeader);
		myLayout.addView(list);
		setContentView(myLayout);
		initF();
	}

	/** 标题：联盟商家，不显示添加好友按钮 */
	void initTitle() {
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.base_union_title);
		Button addFriendBtn = (Button) findViewById(R.id.friend_add);
		addFriendBtn.setVisibility(View.GONE);
	}

	void initF() {
		// 9 - 0 + 1 = 10 rows per page.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		// The layout's list must be a PullToRefreshListView, or this cast throws.
		listView = (PullToRefreshListView) getListView();
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);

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

	/** 回到第一页重新加载，isRefresh让回调先清掉旧数据 */
	protected void refresh() {
		pageStart = 0;
		pageEnd = 9;
		isRefresh = true;
		refreshData();
	}

	/** 刷新方法 */
	protected void refreshData() {
		if (listView != null) {
			listView.prepareForRefresh();
		}
	}

	/** 清除本地数据 */
	protected void clearData() {
	}

	/** 下一页: 0..9 becomes 10..19 */
	protected void nextPage() {
		pageStart += pageSize;
		pageEnd += pageSize;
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

	protected void addFooterViewByLocalData() {
		// Only with at least one full page cached: 23 cached rows give the next window 23..32.
		if (merchantUnionMapList.size() >= pageSize) {
			addFooterView();
			pageStart = merchantUnionMapList.size();
			pageEnd = merchantUnionMapList.size() + pageSize - 1;
		}
	}
}
