/*
 * Base for pull-to-refresh list screens that page through two sources at once: the VIP list and
 * the user-uploaded list. Each source keeps its own inclusive index window, which starts at 0 to
 * 9, giving 10 rows. A header pull calls refresh, which resets both windows and flags. A footer
 * pull calls refreshData directly, so paging continues. nextPage advances both windows, and
 * refreshComplete chooses the footer state from vipMore and upLoadMore.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserUploadVipDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class BaseVipListActivity extends ListActivity{
	/**控制重新搜索时，将pagesize的参数封装为0，重新设置为第一页*/
	int pageStart=0;
	/**控制重新搜索时，将pageEnd的参数封装为9，重新设置为第一页*/
	int pageEnd=9;
	/**控制重新搜索时，将upLoadPageStart的参数封装为0，重新设置为第一页*/
	int upLoadPageStart=0;
	/**控制重新搜索时，将upLoadPageEnd的参数封装为9，重新设置为第一页*/
	int upLoadPageEnd=9;
	/**VIP数据是否还有更多可加载*/
	boolean vipMore = false;
	/**上传的VIP数据是否还有更多可加载*/
	boolean upLoadMore = false;
	/**每一个页面有多少条数据条数*/
	int pageSize;
	/**每一个上传数据页面有多少条数据条数*/
	int upLoadPageSize;
	boolean isRefresh;
	WebPicAdapter adapter;
	/**在usevipdb存放服务器获得的vip的数据库对象*/
	MyVipDBHelper myVipDBHelper;
	/**用户登陆App本地存储信息*/
	CurrentUserDBHelper  currentUserDB;
	PullToRefreshListView listView;
	/**当该list没有数据的时候加载布局*/
	EmptyView emptyView;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	/**在uploadvipdb里存放用户上传vip的数据库对象*/
	UserUploadVipDBHelper userUploadVipDBHelper;
	/**添加VIP*/
	Button addViptButton;
	Button deleteButton;
	/**同步VIP*/
	Button synchroButton;
	Button categoryButton;
	AutoCompleteTextView tv;
	Button searchBtn;
	Boolean isUpload =false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The no-title feature must be requested before any content is set, which happens in
		// setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		 
		 // The screen is a vertical stack of the header_vips layout above the vip_pull_to_refresh
		 // list layout.
		 LinearLayout lineLayout = new LinearLayout(this);
		 lineLayout.setOrientation(LinearLayout.VERTICAL);

		 layoutinflate = getLayoutInflater();
		 listlayout = getLayoutInflater();
		 View topHead = (View) layoutinflate.inflate(R.layout.header_vips, null);
		 View list =(View) listlayout.inflate(R.layout.vip_pull_to_refresh, null);

		 
		 lineLayout.addView(topHead);
		 lineLayout.addView(list);
		 setContentView(lineLayout);
		 // init looks up the buttons and list by id, so it must run after setContentView.
		 init();
	}
	
	void init(){
		
		currentUserDB = new CurrentUserDBHelper(getApplicationContext(),"currentUserDBHelper", null,DWConstants.SQLLite_VERSION);
		// Computed from the defaults, 9-0+1 = 10 rows per page for both sources.
		pageSize = pageEnd-pageStart+1;
		upLoadPageSize = upLoadPageEnd - upLoadPageStart +1;
		emptyView = new EmptyView(this ,getString(R.string.loading));
		addViptButton = (Button) findViewById(R.id.top_add_vip);
		synchroButton = (Button) findViewById(R.id.top_vip_synchro);
		// The sync button is hidden for every screen built on this base.
		synchroButton.setVisibility(View.GONE);
		deleteButton =((Button) findViewById(R.id.top_delete));
		categoryButton = (Button) findViewById(R.id.vipbutton);
		tv = (AutoCompleteTextView) findViewById(R.id.searchTextView1);
		searchBtn = (Button) findViewById(R.id.searchBtn1);
		
		// ListActivity finds the list inside vip_pull_to_refresh. That list must be a
		// PullToRefreshListView, or this cast fails.
		listView = (PullToRefreshListView)getListView();
	    addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	    // Fills the screen with the loading text whenever the list has no rows.
	    listView.setEmptyView(emptyView); 

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshData();
			}

		});
	
	}
	protected void refresh() {
			//控制listviewitem从0开始初始化
			pageStart=0;
			//pageEnd初始化
			pageEnd=9;
			//upLoadPageStart初始化
			upLoadPageStart=0;
			//upLoadPageEnd初始化
			upLoadPageEnd=9;
			// Marks the next load as a full reload of both sources from the first page.
			isRefresh=true;
			isUpload = true;
			refreshData();
		
	}
	/**刷新listview方法*/
	protected void refreshData(){
		if(listView!=null){
			// This only puts the list into its loading state. Fetching is left to whatever
			// overrides or follows this method.
			listView.prepareForRefresh();
		}
	}
	/**清除数据*/
	protected void clearData(){
	}
	protected void nextPage() {
		//获取下页面的数据
		pageStart+=pageSize;
		pageEnd+=pageSize; 

		upLoadPageStart+=upLoadPageSize;
		upLoadPageEnd+=upLoadPageSize; 
	}
	/**listview刷新完成方法*/
	protected void refreshComplete(){
		// If either source may have more rows, the footer returns to its "more" state. Otherwise
		// it shows that there is no more data.
		if(vipMore||upLoadMore){
			//把listview加载中状态加载改为更多
			footRefreshComplete();
		}else{
			//当前没有更多数据
			noMoreData();
		}
		if(listView!=null)
			listView.onRefreshComplete();		
	}
	/**listview底部刷新完成方法*/
	protected void footRefreshComplete(){
		if(listView!=null)
			listView.onFootRefreshComplete();	
	}
	/**当前没有更多数据方法*/
	protected void noMoreData(){
		if(listView!=null){
			listView.noMoreData();
		}
	}
	/**给listview添加底部视图*/
	protected void addFooterView(){
		if(listView!=null)
			listView.addFooterView();	
	}
	/**根据本地数据条数重新计算分页位置*/
	protected void addFooterViewByLocalData(String cid){
		footRefreshComplete();
		// Sets the next start from the local row count rounded down to a multiple of 10, minus
		// one, using a literal 10 rather than pageSize. For example, 23 rows give 23-3-1 = 19, so
		// the window is 19–28. For 5 rows the result is -1, clamped to 0, so the window is 0–9.
		pageStart=myVipDBHelper.countUserVip(cid).intValue()-myVipDBHelper.countUserVip(cid).intValue()%10-1;
		if(pageStart<0){
			pageStart=0;
		}
		pageEnd = pageStart+pageSize-1;
		upLoadPageStart=userUploadVipDBHelper.countUserVip(cid).intValue()-userUploadVipDBHelper.countUserVip(cid).intValue()%10-1;
		if(upLoadPageStart<0){
			upLoadPageStart=0;
		}
		upLoadPageEnd = upLoadPageStart+upLoadPageSize-1;
	}
	protected void dialog(final String msg,final ProgressDialog prodialog){
		try{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(msg);
		builder.setTitle(getString(R.string.title));
		// Confirming closes any progress dialog and opens LoginActivity. Failures to start it are
		// only logged.
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(prodialog != null)
				    prodialog.dismiss();
				try{
					Intent intent = new Intent();
		    	    intent.setClass(BaseVipListActivity.this,LoginActivity.class);
			        startActivity(intent);
		         }catch(Exception e){
		        	 SystemUtil.Log(e);
		         }
				dialog.dismiss();
			}
		});
		// Cancelling only closes the progress dialog and this prompt.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(prodialog != null)
				prodialog.dismiss();
				dialog.dismiss();
			}
		});
		builder.create().show();
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}

}
