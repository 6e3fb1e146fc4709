/*
 * Template for the pull-to-refresh lists: onCreate calls setContent and then init, and subclasses
 * override both to choose the layout and the wiring. Paging state is an inclusive window
 * pageStart..pageEnd of pageSize rows. refresh resets it to the first page and sets isRefresh;
 * nextPage and previousPage shift it by one page; addFooterViewAfter moves it past the rows
 * already held. This class requests no data itself, since refreshData only puts the list into its
 * refreshing state.
 */
package com.prilaria.zkungfu.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Base list: a pull-to-refresh list with an inclusive page window pageStart..pageEnd. It
 * requests no window feature, so a subclass may ask for a custom title before super.onCreate.
 * The bases with a header over the list (cards, union merchants, favourites) build on it.
 */
public class BaseListActivity extends ListActivity {

	WebPicAdapter adapter;
	PullToRefreshListView listView;
	/**当该list没有数据的时候加载布局*/
	EmptyView emptyView;
	//分页
	int pageStart = 0;
	int pageEnd = 9;
	/**
	 * Zero until init sets it; until then nextPage and previousPage do not move the window, and
	 * addFooterViewAfter adds the footer even for 0 rows.
	 */
	int pageSize;
	//加载数据List
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	//是否是刷新
	boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContent must run before init, because init looks up the list in the layout that
		// setContent sets.
		setContent();
		init();
	}

	/** The list alone. */
	void setContent() {
		setContentView(R.layout.merchantoutlet_pull_to_refresh);
	}

	/** A header over a list; the subclass requests Window.FEATURE_NO_TITLE before onCreate. */
	void setContent(int header, int list) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		layout.addView(inflater.inflate(header, null));
		layout.addView(inflater.inflate(list, null));
		setContentView(layout);
	}

	void init() {
		// 9 - 0 + 1 = 10 rows per page.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		initList();
		// Laid over the whole content and registered with the list, which shows it while the
		// adapter has no rows.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
	}

	/** The list and its pull and footer refresh. */
	void initList() {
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
			// listView stays null until initList has run, so each of these helpers checks it.
			listView.prepareForRefresh();
		}
	}

	/**清除数据*/
	protected void clearData() {
	}

	/** 下一页: 0..9 becomes 10..19 */
	protected void nextPage() {
		pageStart += pageSize;
		pageEnd += pageSize;
	}

	/** Back a page after a request that failed, which then no longer counts as a refresh: 10..19 becomes 0..9 */
	protected void previousPage() {
		pageStart -= pageSize;
		pageEnd -= pageSize;
		isRefresh = false;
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
		addFooterViewAfter(mapList.size());
	}

	/** Only with at least one full page of rows: 23 rows give the next window 23..32. */
	void addFooterViewAfter(int count) {
		// With fewer rows than one page, for example 7 with pageSize 10, no footer is added and
		// the window stays as it was.
		if (count >= pageSize) {
			addFooterView();
			// The next window starts right after the rows already held rather than at pageEnd + 1,
			// so it follows the real row count.
			pageStart = count;
			pageEnd = count + pageSize - 1;
		}
	}
}
