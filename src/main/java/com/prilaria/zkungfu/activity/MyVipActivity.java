/*
 * Shows the current user's saved cards as one list built from three local databases: server-synced
 * VIP cards, user-uploaded cards and locally added cards. Every reload clears the base class's
 * mapList and fills it from the three helpers in that fixed order, filtered by the category id
 * vipCid and the search text, then notifies the adapter. Network refreshes go through XMPP clients
 * whose callback handlers save each reply into the databases and rebuild the list. The fields
 * vipCid, merchantCid, isFreshs, isRefresh and deleteBoolean are shared by the listeners, dialogs
 * and handlers and decide which list is shown and which refresh path runs. Users can pick a
 * category, search, switch into delete mode, or long-press a locally added card to remove it.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserUploadVip;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.db.helper.AddMyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MessageServiceDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserUploadVipDBHelper;
import com.prilaria.zkungfu.activity.handler.MerchantCategoryHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.TimerRefresh;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.DataDelXMPPClient;
import com.prilaria.zkungfu.xmpp.MyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.UserUploadVipXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MyVipListPacket;
import com.prilaria.zkungfu.xmpp.packet.UserUploadVipListPacket;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/*********************************************************
 * 我的卡包Activity
 * ****************/
public class MyVipActivity extends BaseVipListActivity {
	
	/**
	 * Third source in every reload; locally added cards are deleted through it by their image
	 * path.
	 */
	private AddMyVipDBHelper addMyVipDBHelper; //保存我的VIP数据的数据库帮助对象
	/**
	 * Used only in onCreate to clear pending notifications when this screen opens.
	 */
	private NotificationManager mNM;
	
    /**
     * Request code for the category manager screen; onActivityResult reloads the list only for
     * this code.
     */
    private  final static int CATEGORYITEMS = 1;
	/**
	 * Two labels filled in onCreate; the long-press dialog acts only on index 0, the delete entry.
	 */
	private CharSequence[] items = new CharSequence[2]; //长按列表对话框项
	private CharSequence[] addViptems = new CharSequence[5];
	private Context context;

	/**
	 * Set by clickDel; while true, tapping a row opens the delete dialog instead of the card
	 * detail screen.
	 */
	private boolean deleteBoolean = false;//是否是删除状态(true:是 false:否)
	ArrayList<WeakHashMap<String,Object>> upLoadVipmapList = new ArrayList<WeakHashMap<String,Object>>();
	/**
	 * Starts with a single empty slot, so the category dialog stays hidden until setCategoryItems
	 * fills it with more than one name.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];
	private String merCategory ; // 刷新数据时的分类商家
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>(); // 商家分类列表数据
	private MerchantCategoryDBHelper merchantCategoryDBHelper; // 商户分类数据库操作对象
	/**
	 * 0 means no category filter; the category dialog also passes this value as its preselected
	 * row.
	 */
	private int merchantCid = 0;
	/**
	 * String form of merchantCid, or empty for all categories; every loadAll, search and network
	 * request filters by it.
	 */
	private String vipCid  = "";

	/**
	 * Passed as an extra argument to every myVipDBHelper.loadAll call.
	 */
	String magtab = "MessageServiceDBHelper";
	MessageServiceDBHelper messageServiceDBHelper;
	/**
	 * Set true by a category change or by the push refresh handler so refreshData skips the full
	 * UpdateVipData pass; UserUploadVipHandler resets it after merging a reply.
	 */
	boolean isFreshs = false;
	
	//按钮的监听事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		// Sends a broadcast with the action "MerchantVIPActivity" and does nothing else here.
		public void onClick(View v) {
			//发送广播
			Intent intent = new Intent("MerchantVIPActivity");
			sendBroadcast(intent);	
		}
	};


	//商家分类按钮事件
	View.OnClickListener categoryClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// 从数据库中获取商家分类列表的相关数据
			merchantCategoryMapList.clear();
			// More than one cached row is taken to mean the categories are already stored locally.
			merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
			if (merchantCategoryMapList.size() > 1) {
				setCategoryItems(merchantCategoryMapList);
			} else {
				//从网络获取
				new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext())
				.sendEmptyMessage(0);
				
				// sendEmptyMessage only queues the message on the main looper, so this reload runs
				// before the network handler does; categoryItems is not rebuilt here, so the
				// dialog shows only if an earlier call filled it.
				merchantCategoryMapList.clear();
				merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
			}

			if(categoryItems.length>1){
				AlertDialog.Builder builder = new AlertDialog.Builder(MyVipActivity.this); // 生成AlertDialog的builder：
				builder.setTitle(getString(R.string.merchant_category));
				builder.setPositiveButton(getString(R.string.vipcategory), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyVipActivity.this, VipClassifyManageActivity.class);
						// The result comes back through onActivityResult with CATEGORYITEMS, which
						// revalidates the chosen category and reloads.
						startActivityForResult(intent, CATEGORYITEMS);
					}

				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}

				});
				// 参数：1.list 2.你所选取的项 3.事件
				builder.setSingleChoiceItems(categoryItems, merchantCid, new DialogInterface.OnClickListener() {

					// Row 0 is the "all" entry and clears the filter; any other row is looked up
					// by its name to get its cid, e.g. picking "Food" sets merchantCid to
					// getCid("Food") and vipCid to that number as text.
					public void onClick(DialogInterface dialog, int item) {
						merCategory = categoryItems[item].toString();
						categoryButton.setText(merCategory);
						dialog.dismiss();
						if(item != 0){
								merchantCid = merchantCategoryDBHelper.getCid(merCategory);
								vipCid = Integer.toString(merchantCid);
						}else{
							vipCid = "";
							merchantCid = 0;
						}
						
						// Makes refreshData take the paged per-category request rather than the
						// full UpdateVipData pass if this change leads to a network refresh.
						isFreshs = true;
						mapList.clear();
						myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
						userUploadVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
						addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
						// If the chosen category has nothing locally, it falls back to refresh()
						// so the server can be asked instead.
						if(mapList.size() >0){
							adapter.notifyDataSetChanged();
						//如果手机二维码数据库有我的卡包不为0,则添加page标签
							addFooterViewByLocalData(vipCid);
						}else{
						
							refresh();
						}
					}

				});

				builder.show(); // 生成相应AlertDialog
			}else{
				// With one category or none, the button just shows the default label and no dialog
				// appears.
				merCategory = getString(R.string.all_c_discount);
				categoryButton.setText(merCategory);
			}


		}

	};

	//搜索按钮
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			mapList.clear();
			// Search reads all three sources with searchLoadAll under the current category, so it
			// never touches the network.
			myVipDBHelper.searchLoadAll(mapList, currentUserDB.getCurrentUserName(), tv.getText().toString().trim(),vipCid);
			userUploadVipDBHelper.searchLoadAll(mapList,currentUserDB.getCurrentUserName(),
					tv.getText().toString().trim(),vipCid);
			addMyVipDBHelper.searchLoadAll(mapList,currentUserDB.getCurrentUserName(),tv.getText().toString().trim(),vipCid);
			
			// Results come only from local data, so the paging footer is marked as having no more
			// pages.
			noMoreData();
			adapter.notifyDataSetChanged();
			if(mapList.size()==0 || mapList == null){
			
				emptyView.setText(getString(R.string.not_vip));
				Toast.makeText(MyVipActivity.this, getString(R.string.not_vip),
						Toast.LENGTH_SHORT).show();
			}
			
			// Hides the soft keyboard opened by the search box once results are shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(tv.getWindowToken(),0);
			}
			
		}
	};
	
	
//	 启动更新维卡信息
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			// Clearing isRefresh and setting isFreshs before refreshData makes it take the paged
			// XMPP branch, so this callback cannot start another full update.
			isFreshs=true;
			isRefresh = false;
			refreshData();
		}
};

	//长按本地卡片时弹出删除对话框
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions are offset by one from mapList, so row position 1 maps to mapList
			// index 0.
			final int select = position - 1;
			// Only rows with islocal equal to "1" get the menu; other rows return false and the
			// long press is left unconsumed.
			if(mapList.get(select).get("islocal").toString().equals("1")){
				AlertDialog.Builder builder = new AlertDialog.Builder(MyVipActivity.this);
				builder.setTitle(getString(R.string.vip));
				builder.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(MyVipActivity.this);
							confirmBuilder.setMessage(getString(R.string.vip_con));
							confirmBuilder.setTitle(getString(R.string.title));
							confirmBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									try {
										// Deletes the database row by its image path, then removes
										// the cached copy, e.g. user "tom" and img "/x/card.jpg"
										// give ".tom_dwvipcache/card.jpg" under external storage.
										addMyVipDBHelper.deletevip(mapList.get(select).get("img").toString());
										//删除本地缓存的卡片图片
										File newFile = new File(Environment.getExternalStorageDirectory(),
												"/." + currentUserDB.getCurrentUserName() + "_dwvipcache/"
												+ new File(mapList.get(select).get("img").toString()).getName());
										if(newFile.exists()){
											newFile.delete();
										}
										mapList.clear();
										myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
										userUploadVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
										addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
										adapter.notifyDataSetChanged();
										refreshComplete();
										// The footer offers more pages only when the server-synced
										// count for this category reaches at least one page.
										if(myVipDBHelper.countUserVip(vipCid).intValue() >= pageSize){
											footRefreshComplete();
										}else{
											noMoreData();
										}
									} catch (Exception e) {
										// Any failure is only logged; the list may then be left
										// cleared or partly reloaded.
										SystemUtil.Log(e);
									}
								}
							});
							confirmBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							confirmBuilder.create().show();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
			return false;
		}
	};

/**
 * Launch extras; only the "ispush" flag is read, in onCreate.
 */
Bundle extras;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: labels and DB helpers come first, then the first load, then the
        // adapter, and listeners are wired before the category data and timer refresh.
        super.onCreate(savedInstanceState);

        context=getApplicationContext();
        deleteBoolean = false;
        DWConstantVariable.isKeyDown = false;
        // Starts unfiltered: default label, with merchantCid 0 and an empty vipCid.
        merCategory = getString(R.string.all_c_discount);
		categoryButton.setText(merCategory);
        items[0] = getString(R.string.vip_delete);
        items[1] = getString(R.string.update_vip);
        
        addViptems[0] = getString(R.string.add_merchant_vip);
        addViptems[1] = getString(R.string.add_bingding_vip);
        addViptems[2] = getString(R.string.add_my_vip);
        addViptems[3] = getString(R.string.add_vipcategory);
        addViptems[4] = getString(R.string.cancel);

        //清除新消息提示
        mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels a fixed set of notification ids so they are cleared when this screen opens.
        mNM.cancel(10);
        mNM.cancel(11);
        mNM.cancel(12);
        mNM.cancel(13);
        mNM.cancel(14);
        mNM.cancel(16);
        mNM.cancel(17);
        mNM.cancel(24);
        mNM.cancel(25);
        mNM.cancel(27);
        mNM.cancel(28);
        mNM.cancel(6);
        mNM.cancel(23);
        mNM.cancel(29);
        
        //创建VIP数据库帮助类对象
		addMyVipDBHelper = new AddMyVipDBHelper(getApplicationContext(),
				"addMyVipDBHelper", null, DWConstants.SQLLite_VERSION);
		// The server-synced helper gets the Activity as context; the other helpers get the
		// application context.
		myVipDBHelper = new MyVipDBHelper(this, "uservipDBHelper", null,
				DWConstants.SQLLite_VERSION);
		userUploadVipDBHelper = new UserUploadVipDBHelper(getApplicationContext(),
				"userUploadVipDBHelper", null, DWConstants.SQLLite_VERSION);
		messageServiceDBHelper = new MessageServiceDBHelper(getApplicationContext(),
				"MessageServiceDBHelper", null, DWConstants.SQLLite_VERSION);
		
		extras = getIntent().getExtras();
		if(extras != null){
			// A launch flagged "ispush" equal to "true" starts a full card update that reports
			// back through refreshHandler.
			if("true".equals(extras.getString("ispush"))){
//			启动更新vip信息
				UpdateVipData updateVipData = new UpdateVipData(context,refreshHandler);
				updateVipData.startUpdateVipData();
				Toast.makeText(this, getString(R.string.vip_update), Toast.LENGTH_SHORT).show();
			}
		}
		
		//从数据库查询我的VIP数据进行界面初始化
		mapList.clear();
		// Only the two server-backed sources are loaded before the emptiness check, so locally
		// added cards alone do not stop the network fetch.
		myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid,magtab, tv.getText().toString().trim());
		userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());		

		if(mapList.size() ==0){
			//如果数据库为空,则从网络上获取数据
			refreshData();
		}else{
//			如果手机二维码数据库有我的卡包不为0,则添加page标签
			super.addFooterViewByLocalData(vipCid);
		}
		
		// Locally added cards are appended after the emptiness check and before the adapter is
		// built on the same mapList.
		addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
		//创建Adapter	
		adapter = new WebPicAdapter(this, mapList, R.layout.myvip_del,
				new String[] { "vname", "mname", "img", "advtitle","isnew","state" }, new int[] { R.id.vip_name,
						R.id.name, R.id.img, R.id.merchant_vip_adv,
						R.id.vip_new_text,R.id.supply_state},"myvipFist");
		setListAdapter(adapter);	
		
		//增加VIP按钮监听
		addViptButton.setOnClickListener(clickListener);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(clickDel);
		categoryButton.setOnClickListener(categoryClickListener);
		searchBtn.setOnClickListener(searchClickListener);
		// Created here, after categoryClickListener is attached; that listener depends on it being
		// set before any click.
		merchantCategoryDBHelper = new MerchantCategoryDBHelper(getApplicationContext(), "merchantCategoryDBHelper", null, DWConstants.SQLLite_VERSION);
		
		// 从数据库获取商家分类列表的相关数据
		merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
		
		// As in the category click handler, more than one cached row counts as already loaded.
		if(merchantCategoryMapList.size() > 1){
			setCategoryItems(merchantCategoryMapList);
		}else{
			//从网络获取
			new Thread(){
				@Override
				public void run() {
					// The background thread needs its own Looper so the MerchantCategoryHandler
					// built on it can receive messages; Looper.loop then keeps this thread
					// running.
					Looper.prepare();
					new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext())
					.sendEmptyMessage(0);
					
					Looper.loop();
				}
			}.start();
		}
		//定时刷新页面
		if(TimerRefresh.refresh(this,"vip")){
			isRefresh = true;
			refreshData();
		}
		
    }

    
    //更新页面
    View.OnClickListener clickDel = new View.OnClickListener(){
		// Toggles delete mode, changes the button label, then updates the visible rows and the
		// adapter to match.
		public void onClick(View v) {
//		    	更新按钮状态标记，如果点击的是完成按钮，使删除图标不显示，如果点击的是删除按钮，使删除图标显示
		    	if(deleteBoolean ){
		    		deleteBoolean = false;
		    		deleteButton.setText(getString(R.string.merchant_pay_delete1));
		    	}else{
		    		deleteBoolean = true;
		    		deleteButton.setText(getString(R.string.merchant_pay_delete2));
		    	}
		    	
		    	//更新删除图标状态显示
		    	deleteDataView(deleteBoolean);
			}};

    //页面重新显示调用
    @Override
    protected void onResume() {
    	// Rebuilds the list from all three sources each time the screen comes back, so changes
    	// made on other screens show up.
    	super.onResume();
    	
    	mapList.clear();
    	myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid,magtab, tv.getText().toString().trim());
    	userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
    	addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
    	
    	adapter.notifyDataSetChanged();
    	mapList.size();
    }

    @Override
    protected void onRestart() {
    	//更新信息
    	mapList.clear();
    	myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid,magtab, tv.getText().toString().trim());
    	userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
    	addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
    	adapter.notifyDataSetChanged();
    	if (mapList.size()==0) {
			emptyView.setText(getString(R.string.no_vip));
		}
    	super.onRestart();
    }

    /**
     * 类型方法，根据商家分类列表数据来设置分类列表按钮中显示的选项信息
     *
     * */
    private void setCategoryItems(
			ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {

		// Array indexes match the category rows, and index 0 is treated as "all" by the dialog,
		// e.g. rows [All, Food, Shoes] give three items and picking index 2 looks up "Shoes".
		categoryItems = new CharSequence[merchantCategoryMapList.size()];
		for (int i = 0; i < merchantCategoryMapList.size(); i++) {
			categoryItems[i] = merchantCategoryMapList.get(i).get("name")
					.toString();
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// After the category manager closes, the current cid is resolved back to a name, since the
    	// category may have been renamed or deleted there.
    	switch (requestCode) {
    	case CATEGORYITEMS:
    		
    		merchantCategoryMapList.clear();
			merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
    		String currentName = merchantCategoryDBHelper.getCategoryName(Integer.toString(this.merchantCid));
    		
			// A non-empty name means the category still exists; if the name changed, the label and
			// cid are updated from it.
			if (currentName != "") {
				if (!merCategory.equals(currentName)) {
					// 商家选择分类变化时更新当前分类
					merCategory = currentName;
					categoryButton.setText(merCategory);
					merchantCid = merchantCategoryDBHelper.getCid(merCategory);					
					vipCid = Integer.toString(merchantCid);
				}
			} else {// 如果修改默认分类为选择的分类变为不存在，商家分类变为默认分类
				// When the category is gone, the filter falls back to the first item and
				// merchantCid 0.
				merCategory = categoryItems[0].toString();
				categoryButton.setText(merCategory);
				vipCid = "";
				merchantCid = 0;
			}

			isFreshs = true;
			mapList.clear();
			myVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(), vipCid, magtab, tv.getText().toString().trim());
			userUploadVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
			addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
			if(mapList.size() >0){
				adapter.notifyDataSetChanged();
			//如果手机二维码数据库有我的卡包不为0,则添加page标签
				addFooterViewByLocalData(vipCid);
			}else{
				refresh();
			}
    		break;
    	}
    	
    	// The parent's onActivityResult runs after every request code, including CATEGORYITEMS.
    	super.onActivityResult(requestCode, resultCode, data);
	}
    
    
    //监听ListView点击操作,跳转到VIP条形码
  @Override
  protected void onListItemClick(ListView l, final View v, int position, long id) {  	
    	// Delete mode takes priority over opening the card.
    	if (deleteBoolean) { // 若为删除状态则进行删除操作
    		deleteAlertDialog(position);
    	} else {// 若为非删除状态则进行条形码显示操作
    		
    		// The position is checked against mapList size before the index position - 1 is used.
    		if(mapList.size()>=position){
    			Intent intent = new Intent();
  
    			intent.setClass(MyVipActivity.this, UserVIPImageActivity.class);

    			// Passes the row's image source, XML data and path to the detail screen;
    			// convertString wraps the values that may be missing.
    			intent.putExtra("islocal", mapList.get(position - 1).get("islocal")
						.toString());
    			
    			intent.putExtra("vipImageSrc", mapList.get(position - 1).get("vipimagesrc")
						.toString());
    			intent.putExtra("vipxml", SystemUtil.convertString(mapList.get(position - 1).get("vipxml")));
    			intent.putExtra("xmlpath", SystemUtil.convertString(mapList.get(position - 1).get("xmlpath")));
  
    			// A uvid is passed only when it is present and not empty or "null"; rows without
    			// the key get an explicit empty string.
    			if (mapList.get(position - 1).containsKey("uvid")){
    				
    				String uvid = mapList.get(position - 1).get("uvid").toString();
    				if(uvid != null && !"".equals(uvid) && !"null".equals(uvid)){
    					intent.putExtra("uvid", uvid);
    				}
    			}
    			else{
    				intent.putExtra("uvid", "");
    			}
    			// Also passes the current category id and the trimmed search text to the detail
    			// screen.
    			intent.putExtra("cid", Integer.toString(this.merchantCid));
				String searchTv = SystemUtil.isStrNull(tv.getText()).trim();
				intent.putExtra("tv", searchTv);
    			startActivity(intent);
    		}
    		
    	}
    }

  //刷新卡包数据
	@Override
	protected void refreshData() {
		// After the parent's refresh setup, it chooses between a full update and the paged
		// requests for both card kinds.
		super.refreshData();
		
		// With no category chosen, vipCid is forced to empty so the server request is unfiltered.
		if(merchantCid == 0){
			vipCid = "";
		}
			
		// The full update runs only for a timer- or push-driven refresh that is not a category
		// change; otherwise one page is requested.
		if(isRefresh && !isFreshs){//如果是定时刷新就全部刷新,而且不是修改分类
			//启动更新vip信息
			UpdateVipData updateVipData = new UpdateVipData(this,refreshHandler);
			updateVipData.startUpdateVipData();
			Toast.makeText(this, getString(R.string.vip_update), Toast.LENGTH_SHORT).show();
		}else{
			MyVipHandler callbackHandler = new MyVipHandler();
			// The callback handler is created here on the calling thread, so its reply is handled
			// on that thread's looper.
			MyVipXMPPClient merchantXMPPC = new MyVipXMPPClient(currentUserDB.getCurrentUid(), vipCid, tv.getText().toString().trim(), pageStart, pageEnd, callbackHandler);
			// handle returning false means the request was not sent; the user is asked to retry
			// and the list is rebuilt from local data.
			if (!merchantXMPPC.handle(context)) {
				Toast.makeText(getApplicationContext(), "正在登录,请稍候重试", Toast.LENGTH_SHORT).show();
				mapList.clear();
				myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
				userUploadVipDBHelper.loadAll(mapList,
						currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
				addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),
						vipCid, tv.getText().toString().trim());
				refreshComplete();
			}
			
			// Uploaded cards are requested whether or not the first request was sent.
			refreshUpLoadVip();
		}
	}
	
	/**
	 * Requests the next page of uploaded cards; on failure to send, it reloads locally and sets
	 * the empty message if there is nothing to show.
	 */
	public void refreshUpLoadVip(){
		UserUploadVipHandler userUpcallbackHandler = new UserUploadVipHandler();
		// The client is built before super.nextPage() is called, so it gets the upload window
		// values current at that moment.
		UserUploadVipXMPPClient merchantXMPPClient = new UserUploadVipXMPPClient(currentUserDB.getCurrentUid(), vipCid, upLoadPageStart, upLoadPageEnd, userUpcallbackHandler);
		super.nextPage();
		if (!merchantXMPPClient.handle(context)) {
			
			mapList.clear();
			myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
			userUploadVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
			addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
			
			if(mapList.size()==0){
				
				emptyView.setText(getString(R.string.no_vip));
			}
			
			refreshComplete();
		}
	}
	
	@Override
	protected void clearData() {
		// Wipes both server-synced tables; locally added cards in addMyVipDBHelper are kept.
		myVipDBHelper.deleteTable();
		userUploadVipDBHelper.deleteTable();
	}
	
	
	/**
	 * Wipes only the uploaded-card table.
	 */
	public void clearVipData() {
		userUploadVipDBHelper.deleteTable();
	}
	
	@Override
	public void finish() {
		// isKeyDown is set before cleanCache on the adapter; then delete mode and the filter are
		// reset and listView is released.
		super.finish();
		try {
			if(adapter != null){
				DWConstantVariable.isKeyDown = true;
				(adapter).cleanCache();
			}
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		deleteBoolean = false;
		vipCid = "";
		listView = null;
	}
    
    /**
	 * 处理是否显示删除图标界面
	 * 
	 * */
	public void deleteDataView(boolean deleteBoolean) {
		
		// getChildAt covers only rows that are on screen, so null children are skipped; setting
		// the adapter flag makes rows built later follow the same mode.
		for(int position = 0; position < listView.getCount(); position++) {
		
			View view = listView.getChildAt(position);
			if(view != null) {
				ImageView imgView = (ImageView) view
						.findViewById(R.id.deleteimg);
				if(imgView != null) {
					if (deleteBoolean) {
						imgView.setVisibility(View.VISIBLE);
					} else {
						imgView.setVisibility(View.GONE);
					}
				}
			}
		}
		adapter.setDeleteBoolean(deleteBoolean);
	}


	/**
	 * Deletion depends on the row kind: an uploaded card is removed on the server by upvid, then
	 * cancelled locally; a row with an empty upvid is a local card removed by image path; a synced
	 * card is removed on the server by uvid, then cancelled and its messages deleted.
	 */
	private void deleteAlertDialog(final int position) {
		String s = String.valueOf(mapList.get(position - 1).get("vname"));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.my_vip));
		builder.setMessage(s+"");

		builder.setPositiveButton(getString(R.string.positive_button)
				.toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				
				if(mapList.get(position - 1).containsKey("upvid")){
					if(mapList.get(position - 1).get("upvid").toString() != null && !"".equals(mapList.get(position - 1).get("upvid").toString()) && !"null".equals(mapList.get(position - 1).get("upvid").toString())){
						
						// upvid is normalised by isStringNull before parsing; a value that is not
						// a number makes parseInt throw.
						DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(SystemUtil.isStringNull(mapList.get(position - 1).get("upvid"))),  "DeleteUserUploadVip", null);
						if (!merchantXMPPC.handle(context)) {
							Toast.makeText(MyVipActivity.this, getString(R.string.del_vip).toString(), Toast.LENGTH_SHORT).show();
						} else{
							userUploadVipDBHelper.cancel(mapList.get(position - 1).get("upvid").toString());
							// Removing the card whose vid equals ZKUNGFUID sets the global
							// isFinish flag.
							if(mapList.get(position - 1).get("vid") != null && (DWConstantVariable.ZKUNGFUID).equals(mapList.get(position - 1).get("vid").toString())){
								DWConstantVariable.isFinish = true;
							}
							
						}
						
							
					}else{
						// A row with an upvid key but no usable value is a locally added card,
						// removed only from the local table.
						addMyVipDBHelper.deletevip(mapList.get(position - 1).get("img").toString());
					}
				}else{
					// Rows without an upvid key are server-synced cards; a failed send only shows
					// a toast and leaves the local data as is.
					DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(SystemUtil.isStringNull(mapList.get(position - 1).get("uvid"))),  "UserVip", null);
					if (!merchantXMPPC.handle(context)) {
						Toast.makeText(MyVipActivity.this, getString(R.string.vip_del_fian), Toast.LENGTH_SHORT).show();
					} else{
						myVipDBHelper.cancel(SystemUtil.isStrNull(mapList.get(position - 1).get("uvid")));
						// Also removes this card's message records for the current user.
						messageServiceDBHelper.delete(currentUserDB.getCurrentUserName(),
								"1", SystemUtil.isStrNull(mapList.get(position - 1).get("uvid")),
								SystemUtil.isStrNull(mapList.get(position - 1).get("vid")));
						//如果删除条码是中科功夫条码则清空中科功夫信息
						if((DWConstantVariable.ZKUNGFUID).equals(mapList.get(position - 1).get("vid").toString())){
							DWConstantVariable.isFinish = true;
						}
						
					}
				}
				// Whatever branch ran, the list is rebuilt from all three sources so it matches
				// the databases.
				mapList.clear();
				myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
				userUploadVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
				addMyVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
				if(mapList.size()==0){
					emptyView.setText(getString(R.string.no_vip));
				}
				
				adapter.notifyDataSetChanged();
				refreshComplete();
				
				dialog.dismiss();
			}
		});
		
		mapList.get(position - 1).containsKey("upvid");
		
		builder.setNegativeButton(getString(R.string.negative_button)
				.toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen; a held back key, which repeats, is ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){  
			this.finish();
        }
		return false;
	}


	/**
	 * 我的VIP数据接口请求数据处理类
	 *
	 * 
	 */
	class MyVipHandler extends Handler implements XMPPCallbackInterface {
	
		//将packet发送给自定义handler用于更新ui界面
		public void xmppCallback(Packet packet){
			// 发送消息出去
			Message msg = new Message();
			// xmppCallback may be called off the UI thread; packing the packet into a Message
			// moves handling to this handler's looper.
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}

		//信息处理,通过packet解析出满足条件的VipPacket进行数据处理
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The payload is read first as AndroidIQPacket for the success flag, then cast again
			// to the list packet type.
			Bundle bundle = msg.getData();
			//获取basepacket
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
			.getSerializable("data");
//			如果请求成功返回
				if (iqPacket.isSucceed()) {
					//解析出 MyVipListPacket
					MyVipListPacket myVipListPacket = (MyVipListPacket) bundle
							.getSerializable("data");
					//获取其中的VipList
					List<UserVip> vipList = myVipListPacket.getUserVipList();
					// Any non-empty reply ends the pending timer refresh by clearing isRefresh.
					if (vipList.size() > 0) {
						if(isRefresh){
							isRefresh = false;
						}
					}
					
//					 遍历VIP列表，并保存到本地数据库
					for (int i = 0; i < vipList.size(); i++) {
						// Each card is saved by uvid: inserted if this user does not have it yet,
						// updated otherwise.
						boolean hasNoVip = myVipDBHelper.hasNoVip(Integer.toString(vipList.get(i).getUvid()), currentUserDB.getCurrentUserName());
						if(hasNoVip){
							myVipDBHelper.save(vipList.get(i),currentUserDB.getCurrentUserName());
						}else{
							myVipDBHelper.updateVip(vipList.get(i),currentUserDB.getCurrentUserName());
						}
					}		
					// A full page of 10 means more may exist; e.g. 7 cards set vipMore false.
					if (vipList.size() == 10) {
						vipMore = true;
					} else if(vipList.size() < 10){
						vipMore = false;
					}
					
				} else {
					//如果请求不成功,那么显示本地数据
					mapList.clear();
						myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
					if(mapList.size()>0){
						
						adapter.notifyDataSetChanged();
					}else{
						
						emptyView.setText(getString(R.string.no_vip));
					}
					refreshComplete();
				}
				// On success only the database changes here; the visible list is rebuilt when
				// UserUploadVipHandler handles its reply.
				refreshComplete();
			}
		}
	
	/**
	 * Handles replies to the uploaded-card request the same way and then rebuilds the full list.
	 */
	class UserUploadVipHandler extends Handler implements XMPPCallbackInterface {
		
		@Override
		public void xmppCallback(Packet packet) {
			// 发送消息出去
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
			.getSerializable("data");
			// On success, each uploaded card is inserted or updated by upvid for the current user.
			if (iqPacket.isSucceed()) {
				UserUploadVipListPacket uploadVipListPacket = (UserUploadVipListPacket) bundle.getSerializable("data");
				List<UserUploadVip> uploadVipList = uploadVipListPacket.getUploadVipList();

				if (uploadVipList.size() > 0) {
					if(isUpload){
						isUpload = false;
					}
				}
				// 遍历VIP列表，并保存到本地数据库
				for (int i = 0; i < uploadVipList.size(); i++) {
					UserUploadVip userUploadVip = uploadVipList.get(i);

					boolean hasNoLoadVip = userUploadVipDBHelper.hasNoLoadVip(Integer.toString(userUploadVip.getUpvid()),currentUserDB.getCurrentUserName());
					if(hasNoLoadVip){
						userUploadVipDBHelper.save(userUploadVip,currentUserDB.getCurrentUserName());
					}else{
						userUploadVipDBHelper.updateLoadVip(userUploadVip,currentUserDB.getCurrentUserName());
					}
				}

				// Uses the same page size of 10 as the card handler to decide whether more uploads
				// exist.
				if (uploadVipList.size() == 10) {
					upLoadMore = true;
				} else if (uploadVipList.size() < 10) {
					upLoadMore = false;
				}
				
				// The full three-source rebuild here is also where cards saved by MyVipHandler
				// first become visible.
				mapList.clear();
				myVipDBHelper.loadAll(mapList,currentUserDB.getCurrentUserName(),vipCid, magtab, tv.getText().toString().trim());
				userUploadVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
				addMyVipDBHelper.loadAll(mapList, currentUserDB.getCurrentUserName(),vipCid, tv.getText().toString().trim());
				// The category-driven refresh is finished, so later refreshes may take the full
				// update path again.
				isFreshs = false;
				adapter.notifyDataSetChanged();
				// With a category filter the "no cards in this category" text and toast are used;
				// without one, the general empty text.
				if(merchantCid != 0 && mapList.size()<=0){
						emptyView.setText(getString(R.string.not_vip));
						Toast.makeText(getApplicationContext(),
								getString(R.string.not_vip), Toast.LENGTH_SHORT).show();

				}else if(merchantCid == 0 && mapList.size() <= 0){
					
					emptyView.setText(getString(R.string.no_vip));
				}
				
			} else {
				
				// On failure, an empty list gets the empty text and a non-empty list keeps its
				// rows with a network error toast.
				if (mapList.size()<=0) {
					emptyView.setText(getString(R.string.no_vip));
				} else {
					Toast.makeText(MyVipActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}

			}
			// The refresh indicator is completed whether the request succeeded or failed.
			refreshComplete();
		}

	}
}
