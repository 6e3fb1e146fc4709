/*
 * Shows the current user's bound VIP entries from a local SQLite cache, fetches further pages from
 * an XMPP server, and lets the user filter by merchant category, search by text and change the
 * sort order. Every list change here follows the same steps: clear mapList, refill it from
 * MerchantVipDBHelper, then call notifyDataSetChanged on the shared adapter. Server results arrive
 * through MerchantVipHandler, which saves them to the database and then reloads the list the same
 * way. The category index picked in the dialog is kept in merchantCid and turned into vipCid,
 * which refreshData sends to the server and which limits the cache delete on a refresh.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.handler.MerchantCategoryHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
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

//VIP绑定列表类
public class VipBandingActivity extends BaseListVipActivity{
	
	private String merCategory;
	
	/**
	 * Holds a single null entry until setCategoryItems replaces it with one label per category
	 * row.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	WebPicAdapter adapter;
	MerchantVipDBHelper merchantVipDBHelper;
	SystemDBhelper systemDBhelper;
	Location myLocation;
	/**
	 * Holds the index of the category picked in the dialog, and is also the dialog's preselected
	 * item; 0 is the default.
	 */
	int merchantCid=0; //商户大分类ID
	/**
	 * Sent to the server as the category filter and passed to deleteData; an empty string means no
	 * category.
	 */
	String vipCid;
	
	int version;
	String sortId; 
	String vid;
	
	/**
	 * Passed unchanged to every loadAllDate and loadAllDistance call in this class.
	 */
	String magtab = "uservipDBHelper";
	
	/**
	 * Indices 0 to 3 match the branches in the sort dialog below; the chosen index also becomes
	 * sortId.
	 */
	private CharSequence[] sortItems = new CharSequence[4];
	int sortItem = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
       
        merCategory=getString(R.string.all_c_discount);
    	categoryButton.setText(merCategory);
    	
    	merchantVipDBHelper = new MerchantVipDBHelper(getApplicationContext(),"merchantsVipDBHelper", null, DWConstants.SQLLite_VERSION);
    	
        //分页方式加载列表
    	merchantVipDBHelper.loadAllDate(mapList,1,magtab,sortId,currentUserDBHelper.getCurrentUserName());
    	
    	merchantCategoryDBHelper = new MerchantCategoryDBHelper(getApplicationContext(),"merchantCategoryDBHelper", null, DWConstants.SQLLite_VERSION);
    	merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
        
		systemDBhelper = new SystemDBhelper(this, "SystemDBhelper", null, DWConstants.SQLLite_VERSION);
		
		sortItems[0] = getString(R.string.sort_default); 
		sortItems[1] = getString(R.string.sort_date);
		sortItems[2] = getString(R.string.sort_heat);
		sortItems[3] = getString(R.string.sort_distance);
		sortBtn.setText(sortItems[0]);
		
        //设定分类 item，本地没有分类时从服务器加载
    	if (merchantCategoryMapList.size()>1) {
    		setCategoryItems(merchantCategoryMapList);
    	} else {
    		new Thread() {
    			@Override
    			public void run() {
    				// Looper.prepare is needed so that a Handler can be created on this worker
    				// thread, and Looper.loop keeps the thread alive to process the message sent
    				// to it.
    				Looper.prepare();

    				MerchantCategoryHandler merchantCategpryHandler = new MerchantCategoryHandler(VipBandingActivity.this.merchantCategoryDBHelper, VipBandingActivity.this.getApplicationContext());
    	    		merchantCategpryHandler.sendEmptyMessage(0);
    				Looper.loop();
    			}
    		}.start();
    	}
    	
    	// Each map key in the String array fills the view id at the same position in the int
    	// array, for example "vname" goes to R.id.vip_name.
    	adapter = new WebPicAdapter(VipBandingActivity.this, mapList, R.layout.merchant_vip,
                new String[] { "vname", "name", "img", "advtitle" ,"istake", "distance","uvid"},
                new int[] { R.id.vip_name, R.id.name, R.id.img, R.id.merchant_vip_adv ,R.id.supply_state,R.id.merchant_dis,R.id.vip_new_text},"myvip");
    
    	setListAdapter(adapter);
    	
    	// An empty cache triggers a server fetch; otherwise the cached rows are shown with a
    	// local-data footer.
    	if (mapList.size()==0) {
    		refreshData();
		} else {
			addFooterViewByLocalData();
		}
    	
    	adapter.notifyDataSetChanged();
    	
    	//商户大分类
    	categoryButton.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			merchantCategoryMapList.clear();
    			merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
    			 //设定分类 item
        		if (merchantCategoryMapList.size()>1) {
        			setCategoryItems(merchantCategoryMapList);
        		}
        		AlertDialog.Builder builder = new AlertDialog.Builder(VipBandingActivity.this);
    			builder.setTitle(getString(R.string.merchant_category));
    			
    			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
    			});
    			
    			builder.setSingleChoiceItems(categoryItems, merchantCid,
    					new DialogInterface.OnClickListener() { //second arg为默认选择项的index
    						public void onClick(DialogInterface dialog, int item) {
    			
    							// The checks below run only after this point. For example, with
    							// merchantCid 0, picking 2 sets vipCid to "2"; picking 2 again
    							// leaves merchantCid at 2 but clears vipCid to "".
    							merCategory = SystemUtil.isStrNull(categoryItems[item]);
    	    					categoryButton.setText(merCategory);
    	    			
    	    					dialog.dismiss();
	    	    			
        						if (item != merchantCid) {
	        						merchantCid = item;
	        						vipCid = Integer.toString(merchantCid);
        						} else {
        							 vipCid = "";
        						}
        			
								mapList.clear();
        			
        						//本地查询条件
	        					merchantVipDBHelper.loadAllDate(mapList, 1,magtab,sortId,currentUserDBHelper.getCurrentUserName());
	        			
	        					if (mapList.size()>0) {
	        						adapter.notifyDataSetChanged();
	        						addFooterViewByLocalData();
	        					} else {
	        						refresh();
	        					}
    						}
    			});
    			
				builder.show();
    		}
    	});
    	
    	//搜索 
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mapList.clear();
				
				//本地查询条件
				merchantVipDBHelper.searchLoadAll(mapList, 1, SystemUtil.isStrNull(tv.getText()).trim());
				
				noMoreData();
				
				adapter.notifyDataSetChanged();
				
				if (mapList.size() == 0 || mapList == null) {
					emptyView.setText(getString(R.string.not_vip));
				}
			}
		});
			
    	//排序
    	sortBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(VipBandingActivity.this);
    			builder.setTitle(getString(R.string.merchant_category));
    			
    			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
    			});
    			
    			builder.setSingleChoiceItems(sortItems, sortItem,
    					new DialogInterface.OnClickListener() { //second arg为默认选择项的index
    						public void onClick(DialogInterface dialog, int item) {
    							
    							// The dialog index is passed as sortId. It selects the ordering
    							// inside loadAllDate, which every list load here goes through.
    							sortId = Integer.toString(item);
    			
    							String sortString = SystemUtil.isStrNull(sortItems[item]);
								sortBtn.setText(sortString);
    			
								dialog.dismiss();
								
								// Items 0 to 2 differ only in the sortItem they record; each
								// reloads through loadAllDate with the new sortId.
								if(item == 0) {
									sortItem = 0;
	        						mapList.clear();
	        						merchantVipDBHelper.loadAllDate(mapList, 1,magtab,sortId,currentUserDBHelper.getCurrentUserName());
	        						adapter.notifyDataSetChanged();
								} else if(1 == item) {
									sortItem = 1;
	        						mapList.clear();
	        						merchantVipDBHelper.loadAllDate(mapList, 1,magtab,sortId,currentUserDBHelper.getCurrentUserName());
	        						adapter.notifyDataSetChanged();
								} else if(2 == item) {
									sortItem = 2;
	        						mapList.clear();
	        						merchantVipDBHelper.loadAllDate(mapList, 1,magtab,sortId,currentUserDBHelper.getCurrentUserName());
	        						adapter.notifyDataSetChanged();
								} else if(3 == item) {
									sortItem = 3;
									
	        						// Reads a static location field, which is null when no fix is
	        						// available; that case shows the GPS error instead of sorting.
	        						myLocation = GoogleMapUtil.location;

	        						if(myLocation !=null) {
	        							mapList.clear();
	        							// loadAllDistance computes a distance for each row from
	        							// the current longitude and latitude. The loop then writes
	        							// each distance back by vid, so that the following
	        							// loadAllDate with sortId "3" can order rows by the stored
	        							// value.
	        							merchantVipDBHelper.loadAllDistance(mapList,1,magtab,myLocation.getLongitude(),myLocation.getLatitude(),currentUserDBHelper.getCurrentUserName());
	        							
	        							for(int i = 0; i<mapList.size(); i++) {
	        								merchantVipDBHelper.updateDistance(SystemUtil.isStrNull(mapList.get(i).get("vid")), Integer.parseInt(SystemUtil.isStringNull(mapList.get(i).get("distance"))));
	        							}
	        							
	        							mapList.clear();
	        							merchantVipDBHelper.loadAllDate(mapList, 1, magtab, sortId,currentUserDBHelper.getCurrentUserName());
										adapter.notifyDataSetChanged();	
	        						} else {
	        							Toast.makeText(VipBandingActivity.this,getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
	        							emptyView.setText(getString(R.string.gps_error));
	        							
	        							refreshComplete();
	        						}
								}
    						}
    			});
    			
				builder.show();
			}
			
			
		});
		
		// Even when cached data was just shown, a fetch from the server is started whenever
		// TimerRefresh reports one as due for this key.
		if(TimerRefresh.refresh(this, "3D")) {
			refreshData();
		}
	}
    
	//处理商户大分类数据
    private void setCategoryItems(ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {
    	// Labels are in row order, so a category's row position is the index that later becomes
    	// merchantCid and vipCid.
    	categoryItems = new CharSequence[merchantCategoryMapList.size()];
    	for (int i=0;i<merchantCategoryMapList.size();i++) {
    		categoryItems[i] = SystemUtil.isStrNull(merchantCategoryMapList.get(i).get("name"));
    		
    	}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	try {    		
    		Intent intent = new Intent();
    		intent.setClass(this, MerchantVIPImageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		
    		// List positions are one ahead of mapList indices, so position 1 opens mapList entry
    		// 0.
    		intent.putExtra("vid", SystemUtil.isStrNull(mapList.get(position-1).get("vid")));
    		intent.putExtra("position", position-1);
    		intent.putExtra("vway", 1);
    		intent.putExtra("cid", vipCid);
    		
    		intent.putExtra("whichVip", "VipBandingActivity");
    		
    		startActivity(intent);

    	} catch(Exception e) {
    		SystemUtil.Log("vip_error", e.getMessage(), "e");
    	}
    }
    
	@Override
	protected void clearData() {
		// Drops the cached VIP table.
		merchantVipDBHelper.deleteTable();
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		// Category 0 means no filter, so any earlier vipCid is cleared before the request is
		// built.
		if(merchantCid == 0) {
			vipCid = "";
		}
		// The handler created here is bound to the looper of the thread that calls refreshData,
		// which is where handleMessage will run.
		MerchantVipXMPPClient merchantXMPPClient = new MerchantVipXMPPClient(currentUserDBHelper.getCurrentUid(), pageStart, pageEnd,
				"1.5", vipCid, CityUtil.id, SystemUtil.isStrNull(tv.getText()).trim(), new MerchantVipHandler());
		// The page counters are advanced before the request is sent. If handle reports the send
		// failed, previousPage rolls them back and the refresh indicator is stopped.
		nextPage();
		if (!merchantXMPPClient.handle(getApplicationContext())) {
			emptyView.setText(getString(R.string.internet_error));
			previousPage();
			refreshComplete();
		}
	}
    
    @Override
	protected void onRestart() {
    	//本地查询条件
		mapList.clear();
		// Reloads from the database so that rows changed while this activity was stopped are shown
		// on return.
		merchantVipDBHelper.loadAllDate(mapList, 1, magtab, sortId, currentUserDBHelper.getCurrentUserName());
		adapter.notifyDataSetChanged();
	    
		super.onRestart();
	}
    
    @Override
    public void finish() {
    	super.finish();
    	if(adapter != null) {
    		// adapter is null if finish runs before onCreate has assigned it, hence the check
    		// before clearing its cache.
    		adapter.cleanCache();
    	}
    	
    	listView = null;
    }
    
	/**
	 * Receives server packets on an XMPP callback thread and hands them to handleMessage through
	 * this Handler's looper.
	 */
	class MerchantVipHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			
			// The same bundle entry is read first as the generic packet to test isSucceed, and
			// only on success is it cast to the list packet.
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			
			if(iqPacket.isSucceed()) {
				
				MerchantVipListPacket myVipListPacket = (MerchantVipListPacket)bundle.getSerializable("data");
			
				List<Vip> vipList = myVipListPacket.getVipList();
			
				// On the first non-empty page of a refresh, cached rows for vipCid are deleted so
				// that the new results replace them; isRefresh is then cleared, so later pages are
				// appended.
				if(vipList.size()>0 && isRefresh) {
					isRefresh = false;
					merchantVipDBHelper.deleteData(vipCid);
				}
				
				for(int i = 0; i<vipList.size(); i++) {
					Vip vip = vipList.get(i);
				
					merchantVipDBHelper.save(vip,"");
				}
			
				// A full page means more may exist. With pageSize 10, receiving 7 rows marks the
				// end of the data.
				if(vipList.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}
			
				mapList.clear();
				//分页方式加载列表
				merchantVipDBHelper.loadAllDate(mapList, 1,magtab,sortId,currentUserDBHelper.getCurrentUserName());
			
				adapter.notifyDataSetChanged();
				
				if(mapList.size() == 0 ) {
					emptyView.setText(getString(R.string.vip_no_find));
				}
			} else {
				// If rows are already shown, they are kept and the error appears as a toast. The
				// page counter steps back so that the same page is requested again next time.
				if(mapList.size()>0) {
					Toast.makeText(VipBandingActivity.this,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setText(getString(R.string.internet_error));
				}
				previousPage();
			}
			
			// Runs on both branches, so the refresh indicator always stops once a packet is
			// handled.
			refreshComplete();
		}
		
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			
			// Packet is cast to Serializable so it can travel in the Bundle that handleMessage
			// reads under the same "data" key.
			data.putSerializable("data", (Serializable)packet);
			msg.setData(data);
			
			sendMessage(msg);
		}
	}
}
