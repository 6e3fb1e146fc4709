package com.prilaria.zkungfu.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.util.DWConstants;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Base for the merchant card lists: category, sort and search bar over a pull-to-refresh list,
 * with an inclusive page window pageStart..pageEnd.
 */
public class BaseListVipActivity extends ListActivity {

	/**用户登陆App本地存储信息*/
	CurrentUserDBHelper currentUserDBHelper;
	PullToRefreshListView listView;
	/**当该list没有数据的时候加载布局*/
	EmptyView emptyView;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	/**控制重新搜索时，将pageStart的参数封装为0，重新设置为第一页*/
	int pageStart = 0;
	/**控制重新搜索时，将pageEnd的参数封装为9，重新设置为第一页*/
	int pageEnd = 9;
	/**每一个页面有多少条数据条数*/
	int pageSize;
	boolean isRefresh = false;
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
		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		View topHead = inflater.inflate(R.layout.header_list_vip, null);
		View list = inflater.inflate(R.layout.vip_pull_to_refresh, null);
		lineLayout.addView(topHead);
		lineLayout.addView(list);
		setContentView(lineLayout);
		init();
	}

	void init() {
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLLite_VERSION);
		// 9 - 0 + 1 = 10 rows per page.
		pageSize = pageEnd - pageStart + 1;
		emptyView = new EmptyView(this, getString(R.string.loading));
		categoryButton = (Button) findViewById(R.id.vipbutton);
		sortBtn = (Button) findViewById(R.id.sortbutton);
		tv = (AutoCompleteTextView) findViewById(R.id.searchTextView1);
		searchBtn = (Button) findViewById(R.id.searchBtn1);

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

	/**刷新listview方法*/
	protected void refreshData() {
		if (listView != null) {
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

	/**listview刷新完成方法*/
	protected void refreshComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	/**listview底部刷新完成方法*/
	protected void footRefreshComplete() {
		if (listView != null) {
			listView.onFootRefreshComplete();
		}
	}

	/**当前没有更多数据方法*/
	protected void noMoreData() {
		if (listView != null) {
			listView.noMoreData();
		}
	}

	/**给listview添加底部视图*/
	protected void addFooterView() {
		if (listView != null) {
			listView.addFooterView();
		}
	}

	/**根据本地数据条数重新计算分页位置*/
	protected void addFooterViewByLocalData() {
		// Only with at least one full page cached: 23 cached rows give the next window 23..32.
		if (mapList.size() >= pageSize) {
			addFooterView();
			pageStart = mapList.size();
			pageEnd = mapList.size() + pageSize - 1;
		}
	}
}
