/*
 * Base list screen that puts a title header above a pull-to-refresh list and holds the shared row
 * list and a paging window. Subclasses load data by overriding refreshData and clearData. A pull
 * on the list resets the window to the first page through refresh, while a footer pull calls
 * refreshData for the window as it stands.
 */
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

public class MerchantOutletListActivity extends ListActivity {

	TextView titleText;
	
	//添加好友
	Button addFriendBtn;
	
	TextView merchantTitle;
	
	//刷新
	PullToRefreshListView listView;
		
	//空列表
	EmptyView emptyView;
	
	//适配器
	WebPicAdapter adapter;
	
	//分页
	int pageStart = 0;
	int pageEnd = 9;
	int pageSize;
	
	//加载数据List
	ArrayList<WeakHashMap<String,Object>> mapList = new ArrayList<WeakHashMap<String,Object>>();
	
	//title布局
	private LayoutInflater layoutinflate;
	
	private LayoutInflater listlayout;
	
	//是否是刷新
	boolean isRefresh = false;
	
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes before
		// super.onCreate and initTitle.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTitle();
		initF();
	}
	void initTitle(){
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate=getLayoutInflater();
		listlayout=getLayoutInflater();
		//标题
		View titleHeader = layoutinflate.inflate(R.layout.header, null);
		View list = listlayout.inflate(R.layout.merchantoutlet_pull_to_refresh, null);
		myLayout.addView(titleHeader);
		myLayout.addView(list);
		setContentView(myLayout);

		merchantTitle = (TextView) findViewById(R.id.title);
		addFriendBtn = (Button) findViewById(R.id.friend_add);
		//不显示按钮
		addFriendBtn.setVisibility(View.GONE);
		
	}
	
	/**
	 * 初始化
	 */
	void initF() {
		// The page size comes from the initial window: 9 - 0 + 1 = 10 rows, the step nextPage
		// uses.
		pageSize = pageEnd-pageStart+1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		// ListActivity expects the list under android.R.id.list, and this cast requires it to be a
		// PullToRefreshListView.
		listView = (PullToRefreshListView) getListView();
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				//刷新
				refresh();
			}
		});
		
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshData();
			}
		});
	}

	protected void refresh(){
		pageStart = 0;
		pageEnd = 9;
		// isRefresh tells the subclass's reply handler to replace the stored rows when the first
		// page arrives.
		isRefresh = true;
		refreshData();
	}
	
	// 刷新方法
	protected void refreshData() {
		if(listView != null){
			listView.prepareForRefresh();
		}
	}

	protected void clearData() {
	}
	
	/** 下一页 */
	protected void nextPage() {
		pageStart += pageSize;
		pageEnd += pageSize;
	}

	/** 刷新完成 */
	protected void refreshComplete() {
		if(listView != null){
			listView.onRefreshComplete();
		}
	}
	
	/** FOOT刷新完成 */
	protected void footRefreshComplete() {
		if(listView != null){
			listView.onFootRefreshComplete();
		}
	}
	
	protected void noMoreData(){
		if(listView != null){
			listView.noMoreData();
		}
	}
	
	protected void addFooterView(){
		if(listView != null){
			listView.addFooterView();
		}
	}
	
	protected void addFooterViewByLocalData(){
		// Cached rows that fill a page move the window past them: 25 rows with pageSize 10 give
		// 25..34; fewer rows leave the window unchanged and add no footer.
		if(mapList.size() >= pageSize){
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize - 1;
		}
	}
}
