/*
 * Pulls the current user's VIP list and user-uploaded VIP list from the server page by page, and
 * mirrors each entry into local databases. startUpdateVipData opens the database helpers and
 * starts a worker thread with a looper, which calls refreshData to send both page requests and
 * then advance both windows. Replies come back through the two callback handlers on that thread.
 * Each upload reply either calls refreshData for the next pages or sends message 0 to
 * refreshHandler to report the end; the more-flags and page windows are shared by all these
 * methods.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dragonwalker.openfire.model.UserUploadVip;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserUploadVipDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.UserUploadVipXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MyVipListPacket;
import com.prilaria.zkungfu.xmpp.packet.UserUploadVipListPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class UpdateVipData {
	
	Context context;
	MyVipDBHelper myVipDBHelper;
	UserUploadVipDBHelper userUploadVipDBHelper;
	Handler refreshHandler;
	CurrentUserDBHelper currentUserDB;
	/**
	 * Window sizes computed in startUpdateVipData; with the default 0..9 windows both are 10.
	 */
	int pageSize;
	int upLoadPageSize ;
	
	/**
	 * Whether the last page of each list was full, and so whether another page may exist; the
	 * upload reply handler reads both flags to decide whether to continue.
	 */
	boolean vipMore = true;
	boolean upLoadMore = true;
	
	int pageStart = 0;
	int pageEnd = 9;
	
	int upLoadPageStart = 0;
	int upLoadPageEnd = 9;
	
	String vipCid = "";
	
	public UpdateVipData(Context context,Handler refreshHandler){
		this.context = context;
		this.refreshHandler = refreshHandler;
	}
	
	/**
	 * Must run before refreshData, because it creates the helpers that refreshData and the reply
	 * handlers use.
	 */
	public void startUpdateVipData(){
		myVipDBHelper = new MyVipDBHelper(context,"uservipDBHelper", null, DWConstants.SQLLite_VERSION);
		
		userUploadVipDBHelper = new UserUploadVipDBHelper(context, "userUploadVipDBHelper", null,
                DWConstants.SQLLite_VERSION);
		currentUserDB = new CurrentUserDBHelper(context,"currentUserDBHelper",null,DWConstants.SQLLite_VERSION);
		pageSize = pageEnd - pageStart +1;
		upLoadPageSize = upLoadPageEnd - upLoadPageStart +1;
		
		UpdateVipServiceTask thread = new UpdateVipServiceTask();
        thread.start();
	}
	
	/**
	 * Shifts both inclusive windows forward by their sizes; for example 0..9 becomes 10..19 and
	 * then 20..29.
	 */
	public void nextPage(){
		pageStart = pageStart + pageSize;
		pageEnd = pageEnd + pageSize;
		
		upLoadPageStart = upLoadPageStart + upLoadPageSize;
		upLoadPageEnd = upLoadPageEnd + upLoadPageSize;
	}
	
	public void refreshData(){
		MyVipHandler callbackHandler = new MyVipHandler();
		// Sends the VIP request for the current window. A false from handle clears vipMore, but
		// the upload request is still sent.
		MyVipXMPPClient merchantXMPPC = new MyVipXMPPClient(currentUserDB.getCurrentUid(),vipCid, "", pageStart, pageEnd, callbackHandler);
    	if(!merchantXMPPC.handle()){
    		vipMore = false;
    	}
    	
    	refreshUpLoadVip();
	}
	
	public void refreshUpLoadVip(){
		UserUploadVipHandler userUpcallbackHandler = new UserUploadVipHandler();
    	// The client is built with the current upload window before nextPage runs, so it asks for
    	// this page while the fields already point at the next one for the following refreshData
    	// call.
    	UserUploadVipXMPPClient merchantXMPPClient = new UserUploadVipXMPPClient(currentUserDB.getCurrentUid(),vipCid,upLoadPageStart,upLoadPageEnd,userUpcallbackHandler);
    	nextPage();//翻到下一页
    	if(!merchantXMPPClient.handle()){
    		upLoadMore= false;
    		// When handle fails, no upload reply will arrive, so the end is reported here
    		// directly.
    		refreshHandler.sendEmptyMessage(0);
    	}
	}
	
	
	class MyVipHandler extends Handler implements XMPPCallbackInterface{
		
		public MyVipHandler(){
			
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The same serialized object is read first as AndroidIQPacket to check success, and
			// then as the specific list packet.
			AndroidIQPacket iqPacket=(AndroidIQPacket)bundle.getSerializable("data");
			if(iqPacket.isSucceed()){//请求成功
				MyVipListPacket myVipListPacket=(MyVipListPacket)bundle.getSerializable("data");
        		List<UserVip> vipList = myVipListPacket.getUserVipList();
        		for(int i=0;i<vipList.size();i++){
        			// Upserts each entry by its uvid and the current user name: insert when it is
        			// absent, update otherwise.
        			boolean hasNoVip = myVipDBHelper.hasNoVip(Integer.toString(vipList.get(i).getUvid().intValue()), currentUserDB.getCurrentUserName());
        			if(hasNoVip){
	    				myVipDBHelper.save(vipList.get(i), currentUserDB.getCurrentUserName());
    				}else{
    					myVipDBHelper.updateVip(vipList.get(i), currentUserDB.getCurrentUserName());
    				}
        		}
        		// A full page means more may follow; for example, with pageSize 10 a reply of 7
        		// entries ends VIP paging.
        		if(vipList!=null&& vipList.size()==pageSize){
        			vipMore = true;
        		}else{
        			vipMore = false;
        		}
				
			}
			
		}
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
	        Bundle data = new Bundle();
	        // Posts the packet to this handler, so handleMessage and its database work run on the
	        // looper of the thread that created it.
	        data.putSerializable("data",(Serializable)packet);
	        msg.setData(data);
	        this.sendMessage(msg);
		}
	}
	
	
	//用户上传的VIP
	 class UserUploadVipHandler extends Handler implements XMPPCallbackInterface{
		
		public UserUploadVipHandler(){
			
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket=(AndroidIQPacket)bundle.getSerializable("data");
			if(iqPacket.isSucceed()){//请求成功
				
				UserUploadVipListPacket uploadVipListPacket=(UserUploadVipListPacket)bundle.getSerializable("data");
				List<UserUploadVip> uploadVipList =uploadVipListPacket.getUploadVipList();
				for(int i=0;i<uploadVipList.size();i++){
					UserUploadVip userUploadVip = uploadVipList.get(i);
					boolean hasNoLoadVip = userUploadVipDBHelper.hasNoLoadVip(Integer.toString(userUploadVip.getUpvid().intValue()), currentUserDB.getCurrentUserName());
    				if(hasNoLoadVip){
	    				userUploadVipDBHelper.save(userUploadVip, currentUserDB.getCurrentUserName());
    				}else{
    					userUploadVipDBHelper.updateLoadVip(userUploadVip, currentUserDB.getCurrentUserName());
    				}
				}
				// Compares with pageSize rather than upLoadPageSize; the two are equal while both
				// windows start at 0..9.
				if(uploadVipList!=null && uploadVipList.size()==pageSize){
        			upLoadMore = true;
        		}else{
        			upLoadMore = false;
        		}
			}else{
				upLoadMore = false;
				vipMore = false;
			}
			// A failed reply ends paging for both lists. If either flag is still true,
			// refreshData runs again with the window nextPage already advanced.
			if(!upLoadMore && !vipMore){
				refreshHandler.sendEmptyMessage(0);
			}else{
				refreshData();
			}
			
		}
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
	        Bundle data = new Bundle();
	        data.putSerializable("data",(Serializable)packet);
	        msg.setData(data);
	        this.sendMessage(msg);
		}
	}
	
	public class UpdateVipServiceTask extends Thread {
		public void run() {
			// The looper lets the reply handlers that refreshData creates on this thread receive
			// messages, and loop keeps the thread processing them for later pages. An exception in
			// the first refreshData is logged and the loop still starts.
			Looper.prepare();		
			try {
				refreshData();				
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
			Looper.loop();
		}

	}

}
