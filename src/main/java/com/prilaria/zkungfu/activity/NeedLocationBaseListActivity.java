/*
 * Base list screen with pull-to-refresh paging over mapList. A page window from pageStart to
 * pageEnd is kept, with pageSize derived from it in initF. Pulling down calls refresh, which
 * restarts at the first window and sets isRefresh, and pulling the footer calls refreshData, which
 * continues at the current window. Subclasses override refreshData and clearData to fetch and
 * replace data, and call nextPage, refreshComplete, footRefreshComplete and noMoreData to drive
 * the list's indicators.
 */
package com.prilaria.zkungfu.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class NeedLocationBaseListActivity extends ListActivity {
	WebPicAdapter adapter;
	PullToRefreshListView listView;

	EmptyView emptyView;

	TextView titleText;
	
	/**
	 * Set only in initF as pageEnd minus pageStart plus one, 10 with the defaults; it stays 0
	 * until then.
	 */
	int pageSize;
	
	int pageStart=0;
	
	int pageEnd=9;
	
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	
	/**
	 * Set by refresh so a subclass can replace its old rows once the first page arrives.
	 */
	boolean isRefresh=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchantoutlet_pull_to_refresh);
	}

	void initF() {
		initTitle();
		pageSize=pageEnd-pageStart+1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		listView = (PullToRefreshListView) getListView();

		// The empty view fills the screen and is shown by the list while it has no rows.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
	}

	void initTitle() {
		titleText = (TextView) findViewById(R.id.title);

	}

	protected void refresh() {
		pageStart=0;
		pageEnd=9;
		isRefresh=true;
		refreshData();
	}

	/**
	 * Only starts the refresh indicator; subclasses add the actual fetch after calling this.
	 */
	protected void refreshData() {
		if (listView != null) {
			listView.prepareForRefresh();
		}
	}

	protected void clearData() {

	}

	/**
	 * Example: window 0–9 with pageSize 10 becomes 10–19.
	 */
	protected void nextPage(){
		pageStart += pageSize;
		pageEnd += pageSize;
	}
	protected void refreshComplete(){
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}
	protected void footRefreshComplete(){
		if (listView != null) {
			listView.onFootRefreshComplete();
		}
	}
	protected void noMoreData(){
		if (listView != null){
			listView.noMoreData();	
		}
	}
	protected void addFooterView(){
		if(listView!=null)
			listView.addFooterView();
			
		
	}
	protected void addFooterViewByLocalData(){
		// Only a full page of cached rows gets a footer. Example: 23 rows with pageSize 10 adds
		// the footer and sets the window to 23–32, and 7 rows leave everything unchanged.
		if(mapList.size()>=pageSize) {
			addFooterView();
			pageStart=mapList.size();
			pageEnd=mapList.size()+pageSize-1;
		}
	}

}
