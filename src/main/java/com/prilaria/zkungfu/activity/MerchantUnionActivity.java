/*
 * Shows a paged list of Merchant entries requested for one merchant id, the "mcid" extra, backed
 * by a local database cache. onCreate loads the cached rows for mcid and asks the server only when
 * there are none. refreshData sends an XMPP request for the current window and then advances it.
 * UnionRelationHandler takes the reply, saves it, reloads the cached rows and refreshes the
 * adapter. Tapping a row offers the address screen or the dialer.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.activity.db.helper.MerchantUnionDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantUnionXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantUnionsListPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantUnionActivity extends BaseMerchantUnionListActivity {

	Bundle extras;
	MerchantUnionDBHelper merchantUnionDBHelper;
	double latitude;
	double longitude;
	String mcid; 
	Context context;
	WebPicAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
		initTitle();
        extras = this.getIntent().getExtras();
        mcid = extras.getString("mcid");
        //初始化数据库
        merchantUnionDBHelper = new MerchantUnionDBHelper(getApplicationContext(), "merchantUnionDBHelper", null, DWConstants.SQLLite_VERSION);
    	merchantUnionDBHelper.loadAll(merchantUnionMapList, mcid);
    	// With no cached rows for mcid the current window is requested; otherwise the cached rows
    	// are shown and addFooterViewByLocalData places later requests after them.
    	if(merchantUnionMapList.size()==0){
    		refreshData();
    	}else{
    		addFooterViewByLocalData();
    	}	
		adapter = new WebPicAdapter(this, merchantUnionMapList, R.layout.merchant_union, 
					new String[] {"name","servicedetail","location","relationmobile"}, 
					new int[] { R.id.mer_name,R.id.mer_servicedetail,R.id.mer_location,R.id.mer_tel }, "merchantUnion");
        // The adapter can be set after refreshData has started, because the reply reaches
        // handleMessage through the message queue only after onCreate returns.
        setListAdapter(adapter);
	}
	
	/**
	 * 单击事件
	 */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	//会话框 
    	merchantAlertDialog(position);
    }
    
    /**
     *重写刷新方法
     */
    @Override
	protected void refreshData() {
		super.refreshData();
		//请求服务器
		UnionRelationHandler unionRelationHandler = new UnionRelationHandler();
		// Integer.parseInt throws NumberFormatException when mcid is absent or not a decimal
		// number.
		MerchantUnionXMPPClient merchantMenuXMPPClient = new MerchantUnionXMPPClient(Integer.parseInt(mcid),pageStart,pageEnd,unionRelationHandler);
		// The window advances before sending, so the request above keeps the old bounds; a failed
		// send or reply moves it back.
		super.nextPage();
		// A false result means the request did not go out; the error goes to a toast if rows are
		// listed, otherwise into the empty view.
		boolean success =  merchantMenuXMPPClient.handle(context);
		if (!success) {
			if(merchantUnionMapList.size()>0){
				Toast.makeText(getApplicationContext(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
			}else{
				emptyView.setText(getString(R.string.internet_error));
			}
			previousPage();
			refreshComplete();
		}
	}
    
    @Override
    protected void clearData() {
    	// Deletes the stored rows for this mcid; the handler calls it on the first non-empty reply
    	// after a pull refresh, so the new page replaces the stale rows.
    	merchantUnionDBHelper.deleteByUvid(mcid);
    }
    
    /**
	 * 获取返回值
	 */
	class UnionRelationHandler extends Handler implements XMPPCallbackInterface{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			Bundle bundle = msg.getData();
			//包类型
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			//IQError
			if(!iqPacket.isSucceed()){
				merchantUnionMapList.clear();
				merchantUnionDBHelper.loadAll(merchantUnionMapList, mcid);
				//为空
				if(merchantUnionMapList.size()<=0){
					emptyView.setText(getString(R.string.internet_error));
				}else{
					Toast.makeText(getApplicationContext(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
				}
				previousPage();
				refreshComplete();
			}else{
				//数据
				MerchantUnionsListPacket UnionList = (MerchantUnionsListPacket)bundle.getSerializable("data");
				List<Merchant> merchantUnionList = UnionList.getMerchantList();
			    //加载所有的商家
			    if(merchantUnionList.size()>0&&isRefresh){
			    	isRefresh = false;
			    	//清空删除数据
			    	clearData();
			    }
				if(merchantUnionList != null && merchantUnionList.size()>=1){
		            for(int i=0;i<merchantUnionList.size();i++){
		            	Merchant merchant = merchantUnionList.get(i);
		            	//更新数据
		            	merchantUnionDBHelper.save(merchant,mcid);
		            }
		        }
				// Exactly pageSize rows keeps the footer active for another page; fewer, say 3 of
				// 10, signal the end of the list.
				if(merchantUnionList!= null&&merchantUnionList.size() == pageSize){
					footRefreshComplete();
		        }else{
		        	noMoreData();
		        }
				//清空本地数据
				merchantUnionMapList.clear();
				//重新加载本地数据
				merchantUnionDBHelper.loadAll(merchantUnionMapList, mcid);
				adapter.notifyDataSetChanged();
				if(merchantUnionMapList.size()<=0){
					emptyView.setText(getString(R.string.not_unionmerchant));
				}
			}
			refreshComplete();
		}
		
		@Override
		public void xmppCallback(Packet packet) {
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
		// The row is read at position - 1, one below the clicked position; the button listeners
		// read the list again when tapped.
		dialogMsg.append(merchantUnionMapList.get(position - 1).get("name"));
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(SystemUtil.isStrNull(dialogMsg));
		
		// 添加确认按钮
		builder1.setPositiveButton(getString(R.string.mer_address),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The size check keeps position - 1 inside the list in case it shrank, for example
				// after a reload with fewer rows, while the dialog was open.
				if(merchantUnionMapList.size()>=position&&
						SystemUtil.isAddNull(merchantUnionMapList.get(position - 1).get("latitude"),merchantUnionMapList.get(position - 1).get("longitude"),merchantUnionMapList.get(position - 1).get("name"))){
					Intent intent = new Intent();
					intent.setClass(MerchantUnionActivity.this, AddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("addressname",SystemUtil.isStrNull(merchantUnionMapList.get(position - 1).get("name")));
					intent.putExtra("latitude",Double.parseDouble(SystemUtil.isDoubleNull(merchantUnionMapList.get(position - 1).get("latitude"))));
					intent.putExtra("longitude",Double.parseDouble(SystemUtil.isDoubleNull(merchantUnionMapList.get(position - 1).get("longitude"))));
					intent.putExtra("location",SystemUtil.isStrNull(merchantUnionMapList.get(position - 1).get("location")));
					startActivity(intent);
				}
		    }
		});
		
		builder1.setNeutralButton(getString(R.string.mer_tel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialer opens only for a non-empty relationmobile, prefilled through
				// ACTION_DIAL without placing a call.
				if ((merchantUnionMapList.get(position - 1).get("relationmobile") != null)&&
						(!"".equals(merchantUnionMapList.get(position - 1).get("relationmobile")))) {
	    			//打电话
	    			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" +merchantUnionMapList.get(position - 1).get("relationmobile")));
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
}
