/*
 * Shows a pageable list of merchant VIP offers, filtered by category and by search text, and
 * backed by a local database cache. The list is first filled from that cache. A network fetch runs
 * when the cache is empty, when the search button is pressed, when a category is picked, or when
 * TimerRefresh asks for one. Each fetch goes through MerchantVipXMPPClient, whose reply arrives in
 * MerchantVipHandler. The handler saves the returned VIPs to the database and reloads mapList from
 * it. Paging fields from the base class (pageStart, pageEnd, isRefresh) are shared between
 * refreshData and the handler.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipBitDBHelper;
import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.handler.MerchantCategoryHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.activity.util.TimerRefresh;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantVipXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantVipListPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

public class MerchantVIPActivity extends BaseListVipActivity {

	WebPicAdapter adapter;
	private Context context;
	/**
	 * Starts with length 1, so the category dialog stays disabled until setCategoryItems has
	 * filled it from at least two stored categories.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];
	private ArrayList<WeakHashMap<String,Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String,Object>>();
	private String merCategory;
	/**
	 * Index of the chosen dialog entry, where 0 means all categories; it is also used as the
	 * checked item when the dialog reopens.
	 */
	int merchantCid = 0;
	SystemDBhelper systemDBhelper;
	MerchantVipBitDBHelper merchantVipBitDBHelper;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	Location myLocation;
	/**
	 * String form of merchantCid sent to the server and used as the database filter; it is empty
	 * for all categories.
	 */
	String vipCid = "";
	String magtab = "uservipDBHelper";
	String sortId = "0";
	int selectid = 0,sortItem=0;
	int version;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this.getApplicationContext();
		
		merCategory = getString(R.string.all_c_discount);
		categoryButton.setText(merCategory);

		merchantCategoryDBHelper = new MerchantCategoryDBHelper(getApplicationContext(), "merchantCategoryDBHelper", null, DWConstants.SQLLite_VERSION);
		
		merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
		systemDBhelper = new SystemDBhelper(getApplicationContext(), "SystemDBhelper", null, DWConstants.SQLLite_VERSION);
		merchantVipBitDBHelper = new MerchantVipBitDBHelper(getApplicationContext(), "merchantVipBitDBHelper", null, DWConstants.SQLLite_VERSION);
		// Fills mapList from the cached rows that match the category, table tag, current user and
		// trimmed search text.
		merchantVipBitDBHelper.loadAll(mapList,vipCid,magtab,currentUserDBHelper.getCurrentUserName(),SystemUtil.isStrNull(tv.getText()).trim());

		// More than one stored row means the categories are already cached; otherwise a worker
		// thread gets its own Looper so MerchantCategoryHandler can handle messages there and load
		// them.
		if(merchantCategoryMapList.size()>1){
			setCategoryItems(merchantCategoryMapList);
		}else {
			new Thread(){
				public void run() {
					Looper.prepare();
					MerchantCategoryHandler handler = new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext());
					handler.sendEmptyMessage(0);
					Looper.loop();
				};
			}.start();	
		}
		
		// Keys and view ids are paired by position, so "vname" goes to vip_name, "uvid" goes to
		// vip_new_text, and so on.
		adapter = new WebPicAdapter(this,mapList, R.layout.merchant_vip, new String[] { "vname","name", "img","advtitle","istake","distance","uvid" },new int[] { R.id.vip_name,R.id.name, R.id.img,R.id.merchant_vip_adv,R.id.supply_state,R.id.merchant_dis,R.id.vip_new_text },"myvip");
		setListAdapter(adapter);

		// An empty cache starts a network fetch; cached rows only get the local-data footer.
		if (mapList.size() == 0)
			refreshData();
		else
			super.addFooterViewByLocalData();
		adapter.notifyDataSetChanged();
		
		categoryButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// Categories are reloaded on each tap, so rows saved by the background loader
        		// appear without restarting the activity.
        		merchantCategoryMapList.clear();
				merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
				if (merchantCategoryMapList.size() > 1) {
					setCategoryItems(merchantCategoryMapList);
				}
				
        		if (categoryItems.length > 1) {
        			AlertDialog.Builder builder = new AlertDialog.Builder(MerchantVIPActivity.this);
		            builder.setTitle(getString(R.string.merchant_category));
		            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                    dialog.dismiss();
		                }
		            });

		            builder.setSingleChoiceItems(categoryItems, merchantCid, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int item) {

		                	merCategory = SystemUtil.isStrNull(categoryItems[item]);
		                	categoryButton.setText(merCategory);
		                    dialog.dismiss();
		                    // The dialog index is used directly as the category id. For example,
		                    // picking the entry at index 2 sets vipCid to "2", while index 0
		                    // clears the filter.
		                    if(item!=0){
		                		merchantCid = item;
		                		vipCid = Integer.toString(merchantCid);
		                	}else {
		                		vipCid = "";
		                		merchantCid = 0;
		                	}
		                	refresh();
		                }
		            });
		            builder.show();
        		}else {
        			merCategory = getString(R.string.all_c_discount);
		        	categoryButton.setText(merCategory);
				}
            }
        });
		
		// 搜索按钮
		searchBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tv.getWindowToken(), 2); //强制隐藏键盘
				// Searching restarts paging at the first page, rows 0 to 9.
				pageStart = 0;
				pageEnd = 9;
				refreshData();
			}
		});
		//设置定时刷新
		if(TimerRefresh.refresh(this,"vip"))
			this.refreshData();
	}
	
	private void setCategoryItems(ArrayList<WeakHashMap<String,Object>> merchantCategoryMapList) {
		
		categoryItems = new CharSequence[merchantCategoryMapList.size()];
		for (int i = 0; i < merchantCategoryMapList.size(); i++) {
			// Entries keep the order of the loaded list, so dialog index i matches category row i.
			categoryItems[i] = SystemUtil.isStrNull(merchantCategoryMapList.get(i).get("name"));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		try {
			Intent intent = new Intent();
			intent.setClass(MerchantVIPActivity.this, MerchantVIPImageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Row positions are offset by one from mapList indices. A click at position 0 gives
			// index -1, which throws and ends in the catch below.
			intent.putExtra("vid", SystemUtil.isStrNull(mapList.get(position-1).get("vid")));
			intent.putExtra("position", position-1);
			intent.putExtra("tv",SystemUtil.isStrNull(tv.getText()).trim());
			intent.putExtra("cid", vipCid);
			intent.putExtra("sortItem",sortId);
			intent.putExtra("vway", 0);
			intent.putExtra("ispopular", false);
			intent.putExtra("xmlpath", SystemUtil.convertString(mapList.get(position-1).get("xmlpath")));
			startActivity(intent);
		} catch (Exception e) {
			SystemUtil.Log("vip_error", e.getMessage(),"e");
		}
	}
	
	@Override 
	protected void clearData(){ 
		// Drops the whole cached VIP table, not only the current category.
		merchantVipBitDBHelper.deleteTable(); 
	} 
	
	

	@Override
	protected void refreshData() {
		// Builds a request for the current page range, category, city and search text. The page is
		// advanced before sending. If handle reports failure, the page is stepped back, the error
		// is shown as a toast or as empty-view text, and the refresh indicator is stopped.
		super.refreshData();
		if (merchantCid == 0) {
			vipCid = "";
		}
		MerchantVipHandler callbackHandler = new MerchantVipHandler();
		int citycode = CityUtil.id;
		MerchantVipXMPPClient merchantXMPPClient = new MerchantVipXMPPClient(
				this.currentUserDBHelper.getCurrentUid(), super.pageStart,
				super.pageEnd, "1.5", vipCid, citycode, SystemUtil.isStrNull(tv.getText()).trim(),
				callbackHandler);
		super.nextPage();
		if (!merchantXMPPClient.handle(context)) {
			if (mapList.size() > 0) {
				Toast.makeText(this, this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			} else {
				emptyView.setText(getString(R.string.internet_error));
			}
			previousPage();
			refreshComplete();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Releases the adapter's image cache; adapter is null if finish runs before onCreate has
		// built it.
		if(adapter != null){
			adapter.cleanCache();
		}
		listView = null;
	}

	/**
	 * xmppCallback may be called off the main thread; it packs the packet into a Message so that
	 * handleMessage runs on the thread this Handler was created on.
	 */
	class MerchantVipHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				
				MerchantVipListPacket myVipListPacket = (MerchantVipListPacket) bundle
						.getSerializable("data");

				List<Vip> vipList = myVipListPacket.getVipList();
				
				// On a refresh, the category's old rows are deleted only once, and only when the
				// reply is non-empty, so an empty reply keeps the stale cache.
				if(vipList.size()>0 && isRefresh){
					isRefresh = false;
					merchantVipBitDBHelper.deleteData(vipCid);
				}
				for (int i = 0; i < vipList.size(); i++) {
					Vip vip = vipList.get(i);
					
					merchantVipBitDBHelper.save(vip);
				}
				
				// A full page suggests more may follow. For example, with pageSize 10 and 7 VIPs
				// returned, noMoreData is called.
				if (vipList.size() == pageSize)
					footRefreshComplete();
				else {
					noMoreData();
				}
				// The list is rebuilt from the database rather than appended to, so it shows every
				// saved page under the current filters.
				mapList.clear();
				merchantVipBitDBHelper.loadAll(mapList,vipCid,magtab,currentUserDBHelper.getCurrentUserName(),SystemUtil.isStrNull(tv.getText()).trim());
				adapter.notifyDataSetChanged();
				if(mapList.size()==0){
					emptyView.setText(getString(R.string.vip_no_find));
				}
			} else {
				if(mapList.size()>0){
					Toast.makeText(MerchantVIPActivity.this, MerchantVIPActivity.this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}else {
					emptyView.setText(getString(R.string.internet_error));
				}
				previousPage();
			}
			
			
			// Reached on both success and failure, so the refresh indicator always stops once a
			// reply is handled.
			refreshComplete();
		}

		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
}
