/*
 * Base list screen for paged merchant data, placing two header layouts above a
 * PullToRefreshListView and showing a loading EmptyView while the list is empty. Pulling down
 * calls refresh, which resets the page window to 0–9 and sets isRefresh. Pulling the footer sets
 * isOnFootRefresh and calls refreshData. Here refreshData only prepares the list for refresh and
 * clearData is empty, so no data is loaded in this class. LogatingThread hands a usable location
 * to LocatingHandler, which starts a refresh.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantDiscountBaseListActivity extends ListActivity{

	CurrentUserDBHelper currentUserDBHelper;
	PullToRefreshListView listView;
	WebPicAdapter adapter;
	/**
	 * pageStart and pageEnd are inclusive row bounds, so 0 and 9 cover ten rows.
	 */
	int pageStart = 0;
	int pageEnd = 9;
	int pageSize;
	public ArrayList<WeakHashMap<String,Object>> mapList=
		new ArrayList<WeakHashMap<String,Object>>();
	TextView title;
	EmptyView emptyView;
	public Location myLocation;
	boolean inSearch = false;
	CharSequence[] items = new CharSequence[4];
	LocatingHandler locateHandler;
	public String address;
	boolean isRefresh = false;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	boolean isOnFootRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so it comes first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		View hview = layoutinflate.inflate(
				R.layout.vip_header_top, null);
		View lview = listlayout.inflate(R.layout.header_merchant_new, null);
		myLayout.addView(hview);
		myLayout.addView(lview);
		setContentView(myLayout);
		init();
	}

	void init() {
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		// With the defaults this is 9 - 0 + 1 = 10. It is computed once here, so nextPage and
		// previousPage always shift by this size.
		pageSize = pageEnd-pageStart+1;
		// The handler is created here on the main thread, so the refresh it triggers runs on the
		// UI thread even when the message comes from LogatingThread.
		locateHandler = new LocatingHandler();
		emptyView = new EmptyView(this, getString(R.string.loading));
		listView = (PullToRefreshListView) getListView();
		// The empty view must be attached to the content before setEmptyView can show it in place
		// of the list.
		addContentView(emptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// The flag is set before refreshData so that the load can tell a footer pull from
				// a full refresh.
				isOnFootRefresh = true;
				refreshData();
			}
		});
	}

	protected void refresh() {
		pageStart = 0;
		pageEnd = 9;
		isRefresh = true;
		refreshData();
	}

	protected void refreshData() {
		if (listView != null) {
			listView.prepareForRefresh();
		}
	}

	protected void clearData() {

	}
	
	protected void nextPage() {
		// Moves the window forward one page; for example, 0–9 becomes 10–19.
		pageStart += pageSize;
		pageEnd += pageSize;
	}
	
	protected void previousPage() {
		// After a failed request, which then no longer counts as a refresh: 10–19 becomes 0–9.
		pageStart -= pageSize;
		pageEnd -= pageSize;
		isRefresh = false;
	}
	
	protected void refreshComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}
	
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
		// Only a full first page justifies a footer. The window then resumes after the rows
		// already held; for example, 25 local rows give 25–34, and fewer than 10 rows leave both
		// the footer and the window unchanged.
		if(mapList.size()>=pageSize){
			addFooterView();
			pageStart = mapList.size();
			pageEnd = (mapList.size()+pageSize-1);
		}
	}

	/**
	 * Confirm dismisses the progress dialog, if any, and opens LoginActivity, while cancel only
	 * dismisses. Failures while building or showing the dialog are logged, not thrown.
	 */
	protected void dialog(String msg, final ProgressDialog prodialog) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (prodialog != null) {
								prodialog.dismiss();
							}
							try {
								Intent intent = new Intent();
								intent.setClass(
										MerchantDiscountBaseListActivity.this,
										LoginActivity.class);
								startActivity(intent);
							} catch (Exception e) {
								SystemUtil.Log(e);
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (prodialog != null) {
								prodialog.dismiss();
							}
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	private class LocatingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is acted on, and it restarts the list from the first page.
			if (msg.what == 1) {
				MerchantDiscountBaseListActivity.this.refresh();
			}
		}
	}

	class LogatingThread extends Thread {
		public void run() {
			// The thread gets its own looper. Looper.loop keeps it blocked in that loop after the
			// check, while the refresh itself runs through the main-thread handler.
			Looper.prepare();
			// Both coordinates must be strictly greater than zero, so a latitude or longitude of
			// zero or below never triggers a refresh.
			myLocation = GoogleMapUtil.location;
			// refresh only once a usable location is known
			if (myLocation != null
					&& myLocation.getLatitude() > 0
					&& myLocation.getLongitude() > 0) {
				locateHandler.sendEmptyMessage(1);
			}
			Looper.loop();
		}

	}
}
