/*
 * Shows one merchant's outlets, named by the "mcid" and "mname" intent extras, as a paged
 * pull-to-refresh list backed by a local database cache. onCreate fills mapList from the cache and
 * asks the server only when that yields no rows. refreshData sends an XMPP request for the current
 * page window and advances the window at once. MerchantOutletHandler takes the reply, saves the
 * outlets, reloads mapList from the cache and rolls the window back on error. Tapping a row opens
 * a dialog offering the address screen or the dialer.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.activity.db.helper.MerchantOutletDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantOutletXMPP;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantListPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

/**
 * Function:商家网点
 */
public class MerchantOutletActivity extends MerchantOutletListActivity {
	
	Bundle extras;
	MerchantOutletDBHelper merchantOutletDBHelper;
	String mcid; 
	Context context;
	/**
	 * The device location when the screen opens (null while unknown).
	 */
	private Location myLocation = GoogleMapUtil.location;
	int merchantRange = 50;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		extras = this.getIntent().getExtras();
        //商户名称
        merchantTitle.setText(extras.getString("mname"));
        
        merchantOutletDBHelper = new MerchantOutletDBHelper(getApplicationContext(), "merchantOutletDBHelper", null, DWConstants.SQLLite_VERSION);
        //商家ID
    	mcid = extras.getString("mcid");
    	
    	merchantOutletDBHelper.loadAll(mapList, mcid,myLocation);
    	
    	// With no cached rows the first window (0..9) is requested from the server; otherwise the
    	// cached rows are shown, and if they fill a page, later requests start right after them.
    	if(mapList.size()==0){
    		refreshData();
    	}else{
    		addFooterViewByLocalData();
    	}

    	//适配器
    	adapter = new WebPicAdapter(this, mapList, R.layout.merchant_outlet, 
    			new String[] {"mname","location","telphone","distance"}, 
    			new int[] { R.id.mer_name,R.id.mer_address,R.id.mer_tel,R.id.mer_distance }, "merchant"
        );

    	// Building the adapter after refreshData has started is fine: the reply reaches
    	// handleMessage through the message queue only after onCreate returns, and adapter is
    	// assigned by then.
    	listView.setAdapter(adapter);
	}
	
	
	 /**
     * 事件处理
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	//会话框 
    	merchantAlertDialog(position);
    }
    
    /**
     * 刷新数据
     */
    @Override
    protected void refreshData() {
    	super.refreshData();
    	// The handler records the window as sent, for example 10..19, so a failed send here or an
    	// error reply later restores those exact bounds through rollBackPage.
    	MerchantOutletHandler callbackHandler = new MerchantOutletHandler(pageStart, pageEnd);
		// mcid must be a decimal integer string, since it is parsed on every request.
		MerchantOutletXMPP merchantOutletXMPP = new MerchantOutletXMPP(Integer.parseInt(mcid),myLocation,pageStart,pageEnd,callbackHandler);
		// The window moves on before the send and is moved back if the request fails; the request
		// above keeps the old bounds.
		super.nextPage();
		boolean sucess = merchantOutletXMPP.handle(context);
		if (!sucess) {
			if(mapList.size()<=0){
				emptyView.setText(getString(R.string.ftp_error));
			}else{
				Toast.makeText(MerchantOutletActivity.this,getString(R.string.ftp_error),Toast.LENGTH_SHORT).show();
			}
			rollBackPage(callbackHandler.requestStart, callbackHandler.requestEnd);
			refreshComplete();
		}
    }
    
    /**
     * Restores the saved window and drops any pending pull refresh, so a later footer pull asks
     * for the same page again and a later reply does not wipe the cache.
     */
    private void rollBackPage(int start, int end) {
    	pageStart = start;
    	pageEnd = end;
    	isRefresh = false;
    }
    
    /**
	 * 获取返回值
	 */
	class MerchantOutletHandler extends Handler implements XMPPCallbackInterface{
		private final int requestStart;
		private final int requestEnd;
		
		MerchantOutletHandler(int requestStart, int requestEnd) {
			this.requestStart = requestStart;
			this.requestEnd = requestEnd;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			Bundle bundle = msg.getData();
			//包类型
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			//IQError
			if(!iqPacket.isSucceed()){
				mapList.clear();
				merchantOutletDBHelper.loadAll(mapList, mcid,myLocation);
				if(mapList.size()<=0){
					emptyView.setText(getString(R.string.not_merchant));
				}else{
					adapter.notifyDataSetChanged();
				}
				rollBackPage(requestStart, requestEnd);
				refreshComplete();
			}else{
				//数据
				MerchantListPacket list = ((MerchantListPacket) bundle.getSerializable("data"));
			    List<Merchant> merchantList = list.getMerchantList();
			    //加载所有的商家
			    if(merchantList.size()>0&&isRefresh){
			    	    isRefresh = false;
			    	    //清空删除数据
			    	    merchantOutletDBHelper.deleteByMcid(mcid);
			    }
				if(merchantList!= null && merchantList.size()>=1){
		            for(int i=0;i<merchantList.size();i++){
		            	Merchant merchant = merchantList.get(i);
		            	//更新数据
		            	merchantOutletDBHelper.save(merchant);
		            }
		        }
				// A full page (pageSize, normally 10) keeps the footer active for more; a shorter
				// one, say 4 rows, marks the end of the data.
				if(merchantList != null&&merchantList.size() == pageSize){
					footRefreshComplete();
		        }else{
		        	noMoreData();
		        }
				//清空本地数据
				mapList.clear();
				//重新加载本地数据
				merchantOutletDBHelper.loadAll(mapList, mcid,myLocation);
				adapter.notifyDataSetChanged();
				if(mapList.size()<=0){
					emptyView.setText(getString(R.string.not_merchant));
				}
			}
			refreshComplete();
		}
		
		@Override
		public void xmppCallback(Packet packet) {
			// The packet goes into the Bundle under "data", the key handleMessage reads back.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable)packet);
			msg.setData(data);
			this.sendMessage(msg);		
		}
			
	}
	
	
	/**
	 * 会话框 -
	 * 
	 * @param position 列表位置
	 */
	private void merchantAlertDialog(int position) {
		//对话框
		StringBuilder dialogMsg = new StringBuilder();
		// Row data sits at position - 1, one below the clicked position; the button listeners read
		// mapList again when tapped, so they see the list as it is then.
		dialogMsg.append(mapList.get(position - 1).get("mname"));
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(SystemUtil.isStrNull(dialogMsg));
		
		// 添加确认按钮
		builder1.setPositiveButton(getString(R.string.mer_address),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The address screen opens only when SystemUtil.isAddNull accepts latitude,
				// longitude and name; the coordinates are parsed as doubles from the strings
				// SystemUtil.isDoubleNull returns.
				if(SystemUtil.isAddNull(mapList.get(position - 1).get("latitude"),mapList.get(position - 1).get("longitude"),mapList.get(position - 1).get("mname"))){
					Intent intent = new Intent();
					intent.setClass(MerchantOutletActivity.this, AddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("addressname",SystemUtil.isStrNull(mapList.get(position - 1).get("mname")));
					intent.putExtra("latitude",Double.parseDouble(SystemUtil.isDoubleNull(mapList.get(position - 1).get("latitude"))));
					intent.putExtra("longitude",Double.parseDouble(SystemUtil.isDoubleNull(mapList.get(position - 1).get("longitude"))));
					intent.putExtra("location",SystemUtil.isStrNull(mapList.get(position - 1).get("location")));
					startActivity(intent);
				}
		    }
		});
		
		builder1.setNeutralButton(getString(R.string.mer_tel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL only opens the dialer with the number filled in; a null or empty
				// telphone opens nothing.
				if ((mapList.get(position - 1).get("telphone") != null)&&
						(!"".equals(mapList.get(position - 1).get("telphone")))) {
	    			//打电话
	    			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" +mapList.get(position - 1).get("telphone")));
		    		startActivity(intent);
		    	}
		    }
		});

		// 反馈取消按钮
		builder1.setNegativeButton(getString(R.string.negative_button),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//关闭Dialog
				dialog.dismiss();
			}
		});
		
		builder1.create().show();
	}
	
	/**
	 *销毁
	 */
	@Override
    public void finish() {
		super.finish();
	}
}
