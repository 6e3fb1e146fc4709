/*
 * Shows the phone's mobile contacts in a letter-indexed list and lets the user act on one. An
 * action can be sending an offer by SMS or to a registered friend, or opening a contact's details
 * or profile. Startup asks the XMPP server for the user's phone book and stores each returned
 * phone-to-cuid pair in UserPhoneBookDBHelper. It then queries the device contacts asynchronously
 * and tags each number with its stored cuid, or "0" when none is stored. The click listener
 * branches on the "type" extra, and replies come back through Handler classes whose xmppCallback
 * re-posts each packet so handleMessage processes it. The letter overlay is a window added through
 * the parent activity's WindowManager and removed in onDestroy.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.User;
import com.dragonwalker.openfire.model.UserContact;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.FriendRecommendDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.RosterDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPayDiscountDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPhoneBookDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.ShareHandler;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.DataDelXMPPClient;
import com.prilaria.zkungfu.xmpp.PhoneBookXMPPClient;
import com.prilaria.zkungfu.xmpp.UserProfileXMPPClient;
import com.prilaria.zkungfu.xmpp.UserRecommendXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.PhoneBookListPacket;
import com.prilaria.zkungfu.xmpp.packet.UserProfilePacket;
import com.prilaria.zkungfu.xmpp.packet.VCardPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class UserPhoneBookActivity extends Activity {

	/**
	 * Shown in the offer confirmation dialogs; it is assigned only by GetUserUidHandler from a
	 * profile reply, so it starts empty.
	 */
	String username="";
	
	/** 相关 UI **/
	private ListView personList; // 联系人列表

	/**
	 * Runs the device contacts query off the main thread; its results arrive in
	 * MyAsyncQueryHandler.onQueryComplete.
	 */
	private AsyncQueryHandler asyncQuery;
	/**
	 * Keys of each ContentValues row built in onQueryComplete and read by ListAdapter; the click
	 * listener reads the same keys as literals, and CUID holds the stored cuid for the number or
	 * "0".
	 */
	private static final String NAME = "name";

	private static final String NUMBER = "number";

	private static final String SORT_KEY = "sort_key";

	private static final String CUID = "cuid";

	private BaseAdapter adapter; // ListView适配器
	/**
	 * Replaced by each new ListAdapter; maps a letter to the first row that has it.
	 */
	private WeakHashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private TextView overlay; // 对话框首字母TextView
	private MyLetterListView letterListView; // A-Z listview
	/**
	 * Main-thread Handler used only to schedule OverlayThread.
	 */
	private Handler handler;
	private OverlayThread overlayThread;
	String endtime="";
	String merchantinfo="";
	/**
	 * Same length as the list; only the first row of each letter group holds its letter and other
	 * slots stay null, so it is read only with positions taken from alphaIndexer.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	Context context;
	/** 其它设置 **/
	TextView textview;
	 /**
	  * Current uid as text, the owner key for rows in userPhoneBookDBHelper.
	  */
	 private String struid;
	 /**
	  * Static, so every instance shares these helpers, and each onCreate replaces them.
	  */
	 private static UserPhoneBookDBHelper userPhoneBookDBHelper;
	 private static CurrentUserDBHelper currentUserDBHelper ;
	 String upid;
	 /**
	  * Offer kind from the "type" extra; null means plain browsing. sendXMPPClientMessage parses
	  * it with Integer.parseInt, so the offer paths need a numeric value.
	  */
	 String type;
	 String uvid;
	 int uid;
	 String userUid;
	 private static RosterDBHelper rosterDBHelper = null;
	 String phone;
	 /**
	  * cuid and number of the last clicked row, read later by sendXMPPClientMessage and
	  * UserRecommendHandler.
	  */
	 String selectedCuid;
	 /**
	  * Created only when a confirmation dialog is accepted; each result handler dismisses it if it
	  * is set.
	  */
	 ProgressDialog proDialog;//数据加载,ProgressDialog
	 ShareHandler shareHandler;
	 User user;
	 UserContact userContact;
	 String ouid; 
	    /**
	     * Opens the database helpers, reads the extras, wires the list and letter bar, then starts
	     * loading contacts.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.phonebookmain);
	        // Application context passed to the XMPP clients' handle calls and to deleteFriend's
	        // toast.
	        context=this.getApplicationContext();
	        userPhoneBookDBHelper = new UserPhoneBookDBHelper(getApplicationContext(),
	       		 "userPhoneBookDBHelper", null,  DWConstants.SQLLite_VERSION);
	        currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
	       		 "currentUserDBHelper", null,  DWConstants.SQLLite_VERSION);
	        // Reads the current uid once for struid; other code queries the helper again rather
	        // than using this string.
	        struid=Integer.toString(currentUserDBHelper.getCurrentUid());
	         Bundle bundle = getIntent().getExtras();
			// Without extras, type stays null, which selects the plain browsing branch on click.
			if (bundle != null) {
				endtime =bundle.getString("endtime");
				merchantinfo =bundle.getString("merchantinfo");
				// A null would print as "null" when concatenated into the SMS text, so it is reset
				// to empty.
				if(merchantinfo==null){
					merchantinfo="";
				}
				upid =bundle.getString("upid");//页面传递过来的数据
				type=bundle.getString("type");
				uvid=bundle.getString("uvid");
				userUid=bundle.getString("uid");
			}
	        rosterDBHelper = new RosterDBHelper(getApplicationContext(),
	       		 "rosterDBHelper", null,  DWConstants.SQLLite_VERSION);
	        personList = (ListView) findViewById(R.id.list_view);
	        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
	        letterListView
	                .setOnTouchingLetterChangedListener(new LetterListViewListener());
	        // Empty-state view: onQueryComplete writes an error into it when the device has no
	        // phone rows, and getView hides it once any row is drawn.
	        textview = (TextView)findViewById(R.id.empty);
	        // 数据库的重量级操作得放到thread里完成
	        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
	        // ListAdapter's constructor replaces this map; until then it keeps
	        // LetterListViewListener from reading null.
	        alphaIndexer = new WeakHashMap<String, Integer>();
	        handler = new Handler();
	        // One Runnable is reused so removeCallbacks can cancel a pending hide.
	        overlayThread = new OverlayThread();
	        // initOverlay dereferences getParent(), so this screen must run inside a parent
	        // activity.
	        initOverlay();

	        // Starts the chain getContact, GetPhonebookHandler, type() and onQueryComplete that
	        // fills the list.
	        getContact();//获取手机联系人
	        personList.setOnItemClickListener(phoneBookItme);//单项按钮事件
	    }
	    
	    /**
	     * With a type extra each offer branch sends to an unregistered number (cuid "0") through
	     * the SMS app and to any other cuid through a confirmation dialog that sends the offer by
	     * XMPP; without a type the contact is opened.
	     */
	    AdapterView.OnItemClickListener phoneBookItme = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// list is the activity field that was also given to the adapter, so the clicked
				// position indexes it directly.
				selectedCuid=SystemUtil.isStrNull(list.get(position).get("cuid"));
				phone=SystemUtil.isStrNull(list.get(position).get("number"));
			
				if(type!=null){
						// Offering something to your own account is refused with a toast.
						if(Integer.toString(currentUserDBHelper.getCurrentUid()).equals(selectedCuid)){
								Toast.makeText(UserPhoneBookActivity.this,getString(R.string.recommend_error),Toast.LENGTH_SHORT).show();
						}else{

							// Type 8 opens the SMS screen with request code 0, which
							// onActivityResult ignores, so the XMPP request is sent at once
							// without waiting for the SMS screen; PriseHandler handles the reply.
							if(type!=null&&type.equals("8")){
								if("0".equals(selectedCuid)){
									String sms=getString(R.string.prizeinfo)+merchantinfo+getString(R.string.prizeinfo1);
									Uri smsToUri = Uri.parse("smsto:" + phone);    
	        					    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);     
	        					    mIntent.putExtra("sms_body", sms);    
	        					    mIntent.putExtra("exit_on_sent", true);    
	        					    startActivityForResult(mIntent, INTENT_REQUEST_SENDSMS);
	        					    PriseHandler priseHandler=new PriseHandler();
	        						sendXMPPClientMessage(priseHandler);
								}else{
									PriseHandler priseHandler=new PriseHandler();
									showDailogMessage(getString(R.string.discount_deliver),getString(R.string.discount_deliver_friend)+username+"?", getString(R.string.sending),getString(R.string.please_later), priseHandler);
								}
							}else if(type!=null&&type.equals("2")){
								if("0".equals(selectedCuid)){
									String sms=getString(R.string.vipinfo)+merchantinfo+getString(R.string.vipinfo1);
									Uri smsToUri = Uri.parse("smsto:" + phone);    
	        					    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);     
	        					    mIntent.putExtra("sms_body", sms);    
	        					    mIntent.putExtra("exit_on_sent", true);    
	        					    startActivityForResult(mIntent, 2);
								}else{
	        					    SendResResult sendResResult=new SendResResult();
	        					    showDailogMessage(getString(R.string.discount_deliver),getString(R.string.discount_deliver_friend)+username+"?", getString(R.string.sending),getString(R.string.please_later), sendResResult);
								}
							}else if(type.equals("7")){
								if("0".equals(selectedCuid)){
	        					    String sms=getString(R.string.buyinfo)+merchantinfo+endtime+getString(R.string.buyinfo1);
	        					    Uri smsToUri = Uri.parse("smsto:" + phone);    
	        					    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);     
	        					    mIntent.putExtra("sms_body", sms);    
	        					    mIntent.putExtra("exit_on_sent", true);    
	        					    startActivityForResult(mIntent, INTENT_REQUEST_SENDSMS);
	        					    UserGingHandler userRecommendHandler=new UserGingHandler();
	        						sendXMPPClientMessage(userRecommendHandler);
								}else{
	        						UserGingHandler userRecommendHandler=new UserGingHandler();
	        						showDailogMessage(getString(R.string.discount_deliver),getString(R.string.discount_deliver_friend)+username+"?", getString(R.string.sending),getString(R.string.please_later), userRecommendHandler);
								}
							}else{
								// Types 0, 1, 3, 4 and 6 each choose an SMS text and any other
								// value leaves it empty; request code 1 makes onActivityResult
								// send a recommendation with UserRecommendHandler.
								if("0".equals(selectedCuid)){
									String sms="";
									if(type.equals("0")){
										sms=getString(R.string.phoneinfo)+merchantinfo+getString(R.string.deadline1)+endtime+getString(R.string.phoneinfo1);
									}else if(type.equals("1")){
										sms=getString(R.string.vipinfo)+merchantinfo+getString(R.string.vipinfo1);
									}else if(type.equals("3")){
										sms=getString(R.string.vipinfo)+merchantinfo+getString(R.string.vipinfo1);
									}else if(type.equals("4")){
										sms=getString(R.string.postersinfo)+merchantinfo+getString(R.string.deadline)+endtime+getString(R.string.postersinfo1);
									}else if(type.equals("6")){
										sms=getString(R.string.buyinfo)+merchantinfo+getString(R.string.buyinfo1);
									}
	        					    Uri smsToUri = Uri.parse("smsto:" + phone);    
	        					    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);     
	        					    mIntent.putExtra("sms_body", sms);    
	        					    mIntent.putExtra("exit_on_sent", true);    
	        					    startActivityForResult(mIntent, INTENT_REQUEST_SENDSMS_RECOMAND);
								}else{
									// A registered friend gets a recommendation dialog instead;
									// accepting it sends with UserRecommendHandler.
									UserRecommendHandler userRecommendHandler=new UserRecommendHandler();
			        				showDailogMessage(getString(R.string.discount_recommend),getString(R.string.discount_recommend_friend)+username+"?", getString(R.string.recommending),getString(R.string.please_later), userRecommendHandler);
								}
							}
						}
			      }else{//没有优惠推荐
			    	  // No offer: an unregistered number opens UserPhoneDetailViewActivity with
			    	  // its name and phone; a registered one starts a two-step profile lookup.
			    	  if("0".equals(selectedCuid)){
		        		    Intent intent = new Intent();
		        		    intent.putExtra("bookName", SystemUtil.isStrNull(list.get(position).get("name")));
		        		    intent.putExtra("bookPhone", SystemUtil.isStrNull(list.get(position).get("number")));
		        			intent.setClass(UserPhoneBookActivity.this, UserPhoneDetailViewActivity.class).addFlags(
		        					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			startActivity(intent);
		        	  }else{
		        		    GetUserUidHandler proHandler=new GetUserUidHandler();
		        			// loadAllucid maps the number back to its stored cuid, and the profile
		        			// reply lands in GetUserUidHandler.
		        			UserProfileXMPPClient phoneDetailXMPPClient = new UserProfileXMPPClient(
		        					userPhoneBookDBHelper.loadAllucid(SystemUtil.isStrNull(list.get(position).get("number"))).intValue(),
		        					proHandler);
		        			// A false return from handle is reported with the internet_error
		        			// toast.
		        			if (!phoneDetailXMPPClient.handle(context)) {
		        				Toast.makeText(UserPhoneBookActivity.this, getString(R.string.internet_error),
		        						Toast.LENGTH_SHORT).show();
		        			}
		        		
		        	  }
			      }
			}
		};
		
		/**
		 * Request codes for the SMS screen, matched by onActivityResult; code 0 has no case there,
		 * and the type 2 branch passes 2 as a literal.
		 */
		static final int INTENT_REQUEST_SENDSMS_RECOMAND = 1;
		static final int INTENT_REQUEST_SENDSMS_PRIZE = 2;
		int INTENT_REQUEST_SENDSMS = 0;
		
		 /**
		  * First step of the profile lookup: takes the UserProfilePacket for a cuid, stores its
		  * username, then asks for that user's roster profile by name with RosterInfoHandler.
		  */
		 class GetUserUidHandler extends Handler implements
			XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			UserProfilePacket proPacket = (UserProfilePacket) bundle
					.getSerializable("data");
			User user = proPacket.getUser();
			username = user.getUsername();
			RosterInfoHandler callbackHandler = new RosterInfoHandler();
			UserProfileXMPPClient rosterProfileXMPPClient = new UserProfileXMPPClient(
					username, callbackHandler, 0);
			if (!rosterProfileXMPPClient.handle(context)) {
				Toast.makeText(UserPhoneBookActivity.this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Only UserProfilePacket replies are forwarded; the packet is put in a Bundle and sent to
		 * this Handler so handleMessage runs on the Handler's thread.
		 */
		public void xmppCallback(Packet packet) {
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				this.sendMessage(msg);
			}
		}
	}
		 
		 /**
		  * Second step: saves the profile's User into rosterDBHelper and, when a VCard arrives,
		  * stores its image under username.
		  */
		 class RosterInfoHandler extends Handler implements XMPPCallbackInterface {

				public void xmppCallback(Packet packet) {
					if (packet instanceof UserProfilePacket) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putSerializable("data", (Serializable) packet);
						msg.setData(data);
						this.sendMessage(msg);
					} else if (packet instanceof VCardPacket) {

						final String image = ((VCardPacket) packet).getImage_base64();

						// Only a non-null image is written, after the profile reply's row is saved, and
						// only to the row of the contact asked for.
						if (image != null) {
							// The write is posted rather than run here, so it happens on this
							// Handler's thread in queue order with the profile save.
							post(new Runnable() {
								public void run() {
									rosterDBHelper.setRosterImgage(image, username);
								}
							});
						}
					}
				}

				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					UserProfilePacket proPacket = (UserProfilePacket) msg.getData()
							.getSerializable("data");
					user=proPacket.getUser();
					// The User is kept in the activity's user field as well as saved to the roster
					// table.
					rosterDBHelper.save(user);
				}
		}
		 	    
		/**
		 * Shows a confirm/cancel dialog on the parent activity; confirming opens a progress dialog
		 * and sends the offer with the given handler, whose handleMessage dismisses that progress
		 * dialog.
		 */
		private void showDailogMessage(String title,String message,final String protitle,final String promsg,final XMPPCallbackInterface callBackHandler){
			new AlertDialog.Builder(getParent())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Indeterminate and cancelable; kept in proDialog so the reply
							// handlers can close it.
							proDialog= ProgressDialog.show(UserPhoneBookActivity.this.getParent(), protitle,promsg, true,
									true);
							sendXMPPClientMessage(callBackHandler);
							dialog.dismiss();

						}
					})

			.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							dialog.dismiss();

						}
					}).show();
		}
		/**
		 * Builds the offer request from the current uid, the clicked phone and cuid, the upid
		 * extra and the numeric type; the server reply goes to callBackHandler.
		 */
		private void sendXMPPClientMessage(XMPPCallbackInterface callBackHandler){
			UserRecommendXMPPClient userRecommendXMPPClient=new UserRecommendXMPPClient(currentUserDBHelper.getCurrentUid(),phone ,upid,  selectedCuid ,Integer.parseInt(type),callBackHandler);
			if (!userRecommendXMPPClient.handle(context)) {
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
		/**
		 * Runs when the SMS screen returns; resultCode is not checked, so the request is sent
		 * whether or not the message went out, while code 0 requests were already sent at click
		 * time.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        switch(requestCode) {    
	        case 1:    
	        	UserRecommendHandler userRecommendHandler=new UserRecommendHandler();
	        	sendXMPPClientMessage(userRecommendHandler);
	            break;    
	        case 2:   
	        	SendResResult sendResResult=new SendResResult();
			 	sendXMPPClientMessage(sendResResult);
	            break;   
	        }  
	        super.onActivityResult(requestCode, resultCode, data);  
		}  

		
		/**
		 * Reply handler for type 2 offers.
		 */
		class SendResResult extends Handler implements XMPPCallbackInterface {

		    /**
		     * Marks the bundle with "error" when the packet carries an XMPPError; handleMessage
		     * checks the mark only when isSucceed() is true, and any other reply just closes the
		     * progress dialog.
		     */
		    public void xmppCallback(Packet packet) {
		        Message msg = new Message();
		        Bundle data = new Bundle();
		        XMPPError error = packet.getError();
		        data.putSerializable("data", (Serializable) packet);
		        if (error != null) {
		            data.putString("error","error");
		        }
		        msg.setData(data);
		        this.sendMessage(msg);
		    }
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);

		        Bundle bundle = msg.getData();

		        // 关闭进度框
		    	if (proDialog != null) {
					proDialog.dismiss();
				}

		        // The cast expects every reply to be an AndroidIQPacket.
		        AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle.getSerializable("data");
		        if (androidIQPacket.isSucceed()) {
		        	String error = bundle.getString("error");
					if ("error".equals(error)) {
						Toast.makeText(
								UserPhoneBookActivity.this,
								getString(R.string.discount_deliver_fail),Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(
								UserPhoneBookActivity.this
								,getString(R.string.discount_deliver_success), Toast.LENGTH_LONG).show();
						// On success the VIP entry for upid is cancelled locally, the reply is
						// shared, the linked friend recommendation is deleted, and the tab page is
						// restarted with CLEAR_TOP before this screen finishes.
						MyVipDBHelper myvipDBHelper = new MyVipDBHelper(UserPhoneBookActivity.this, "uservipDBHelper", null,
								DWConstants.SQLLite_VERSION);
						myvipDBHelper.cancel(upid);
						shareHandler = ShareHandler.getInstance(
								UserPhoneBookActivity.this, bundle, 1);
						deleteFriend();
						Intent intent = new Intent();
						intent.setClass(UserPhoneBookActivity.this, MainPageTabActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
		        }
		    }
		}
		
		/**
		 * Reply handler for type 8 prize offers, sent either right after the SMS screen opens or
		 * after dialog confirmation.
		 */
		class PriseHandler extends Handler implements XMPPCallbackInterface {

		    public PriseHandler() {
		        super();
		    }

		    public void xmppCallback(Packet packet) {
		        Message msg = new Message();
		        Bundle data = new Bundle();
		        XMPPError error = packet.getError();
		        data.putSerializable("data", (Serializable) packet);
		        if (error != null) {
		            data.putString("error","error");
		        }
		        msg.setData(data);
		        this.sendMessage(msg);
		    }
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);

		        Bundle bundle = msg.getData();

		        // 关闭进度框
		    	if (proDialog != null) {
					proDialog.dismiss();
				}

		        AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle.getSerializable("data");
		        if (androidIQPacket.isSucceed()) {
		        	String error = bundle.getString("error");
					if ("error".equals(error)) {
						Toast.makeText(
								UserPhoneBookActivity.this,
								getString(R.string.discount_deliver_fail),Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(
								UserPhoneBookActivity.this,
								getString(R.string.discount_deliver_success),Toast.LENGTH_LONG).show();
						 UserPrizeDBHelper userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext(),
						       		 "userPrizeDBHelper", null,  DWConstants.SQLLite_VERSION);
						 shareHandler = ShareHandler.getInstance(
								UserPhoneBookActivity.this, bundle, 1);
						deleteFriend();
						Intent intent = new Intent();
						// The intent takes the current DWConstantVariable.isClass before it is
						// reset to MainPageTabActivity below, so the earlier target is the one
						// started.
						intent.setClass(UserPhoneBookActivity.this, DWConstantVariable.isClass).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Removes the prize row for this user and upid, then sets the shared
						// flags.
						userPrizeDBHelper.deleteByupid(currentUserDBHelper.getCurrentUserName(),upid);
						DWConstantVariable.isDeliverPrize=true;
						DWConstantVariable.isClass=MainPageTabActivity.class;
						startActivity(intent);
						finish();
					}
		        }
		    }
		}
		
		
		/**
		 * Reply handler for type 7 offers; unlike the others it stays on this screen after
		 * success.
		 */
		class UserGingHandler extends Handler implements XMPPCallbackInterface {

			    public void xmppCallback(Packet packet) {
			        Message msg = new Message();
			        Bundle data = new Bundle();
			        XMPPError error = packet.getError();
			        data.putSerializable("data", (Serializable) packet);
			        if (error != null) {
			            data.putString("error","error");
			        }
			        msg.setData(data);
			        this.sendMessage(msg);
			    }
			    public void handleMessage(Message msg) {
			        super.handleMessage(msg);

			        Bundle bundle = msg.getData();

			        // 关闭进度框
			    	if (proDialog != null) {
						proDialog.dismiss();
					}

			        AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle.getSerializable("data");
			        if (androidIQPacket.isSucceed()) {
			        	String error = bundle.getString("error");
						if ("error".equals(error)) {
							Toast.makeText(
									UserPhoneBookActivity.this,
									getString(R.string.discount_deliver_fail),Toast.LENGTH_LONG).show();
						}else{
							// Success cancels the pay discount for upid locally and removes the
							// linked recommendation before the toast and share.
							UserPayDiscountDBHelper userPayDiscountDBHelper=new UserPayDiscountDBHelper(UserPhoneBookActivity.this.getApplicationContext(),
					       		 "userPayDiscountDBHelper", null,  DWConstants.SQLLite_VERSION);
							userPayDiscountDBHelper.cancel(upid);
							deleteFriend();
							Toast.makeText(
								UserPhoneBookActivity.this,
										getString(R.string.discount_deliver_success),Toast.LENGTH_LONG).show();
							shareHandler = ShareHandler.getInstance(
									UserPhoneBookActivity.this, bundle, 1);
						}
			        }
			    }
		}

		/** * ListView Adapter **/
		private class ListAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private List<ContentValues> list;

			/**
			 * Besides storing the rows, the constructor rebuilds the activity's alphaIndexer and
			 * sections from the rows' sort keys, so creating an adapter also resets the letter
			 * index.
			 */
			public ListAdapter(Context context, List<ContentValues> list) {
				this.inflater = LayoutInflater.from(context);
				this.list = list;
				alphaIndexer = new WeakHashMap<String, Integer>();
				sections = new String[list.size()];

				for (int i = 0; i < list.size(); i++) {
					// 当前汉语拼音首字母
					String currentStr = getAlpha(list.get(i)
							.getAsString(SORT_KEY));
					// 上一个汉语拼音首字母，如果不存在为“ ”
					String previewStr = (i - 1) >= 0 ? getAlpha(list
							.get(i - 1).getAsString(SORT_KEY)) : " ";
					// Row 0 is compared with " ", which getAlpha never returns, so it always
					// starts a group. For example, sort keys "An", "Bo", "Bu", "张" give
					// alphaIndexer {A=0, B=1, #=3} and sections [A, B, null, #].
					if (!previewStr.equals(currentStr)) {
						String name = getAlpha(list.get(i).getAsString(SORT_KEY));
						alphaIndexer.put(name, i);
						sections[i] = name;
					}
				}
			}

			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reuses convertView through its ViewHolder tag; the letter header shows only on the
			 * first row of a letter group, by the same comparison the constructor uses.
			 */
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) convertView
							.findViewById(R.id.alpha);
					holder.name = (TextView)convertView.findViewById(R.id.name);
					holder.number = (TextView) convertView
							.findViewById(R.id.number);
					holder.cuid = (TextView) convertView
							.findViewById(R.id.cuid);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final ContentValues cv = list.get(position);
				holder.name.setText(cv.getAsString(NAME));
				holder.number.setText(cv.getAsString(NUMBER));
				// CUID is stored either as a number or as "0"; getAsString turns both into text,
				// and the cuid view is shown only for rows with a stored cuid.
				if (cv.getAsString(CUID).equals("0")) {
					holder.cuid.setVisibility(View.GONE);
				} else {
					holder.cuid.setVisibility(View.VISIBLE);
				}

				String currentStr = getAlpha(list.get(position).getAsString(
						SORT_KEY));
				String previewStr = (position - 1) >= 0 ? getAlpha(list.get(
						position - 1).getAsString(SORT_KEY)) : " ";
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
				// Drawing any row hides the empty-state view.
				textview.setVisibility(View.GONE);
				return convertView;
			}

			private class ViewHolder {
				TextView alpha;
				TextView name;
				TextView number;
				TextView cuid;
			}

		}

		/** * 获取汉语拼音首字母，英文字母转为大写，其它字符返回# **/
		private String getAlpha(String str) {
			// Examples: "zhang" gives "Z", " bob" gives "B" after trimming, "张" or "1" gives "#",
			// and null or blank input gives "#".
			if(str == null){
				return "#";
			}
			
			if (str.trim().length() == 0) {
				return "#";
			}
			
			// Only the first character after trimming is tested, so the pattern is applied to a
			// single character.
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return "#";
			}
		}

		/** * Adapter * */
		List<ContentValues> list = new ArrayList<ContentValues>();
		/**
		 * Asks the server for the user's phone book with GetPhonebookHandler; if the request
		 * cannot be sent, the device contacts load at once using whatever cuids are already
		 * stored.
		 */
		public void getContact() {
			GetPhonebookHandler getPhonebookHandler=new GetPhonebookHandler();
			PhoneBookXMPPClient phoneBookXMPPClient=new PhoneBookXMPPClient(this.currentUserDBHelper.getCurrentUid(),0,100,getPhonebookHandler);
			if(!phoneBookXMPPClient.handle(context)){
				type();
			}
		
		}
		
		 /**
		  * Receives the server phone book reply and then starts the device contacts query.
		  */
		 class GetPhonebookHandler extends Handler implements XMPPCallbackInterface {

			 public void xmppCallback(Packet packet) {
				 
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putSerializable("data", (Serializable) packet);
					msg.setData(data);
					this.sendMessage(msg);
			    }

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					Bundle bundle = msg.getData();
					AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
							.getSerializable("data");
					// Only a succeeded reply saves contacts and loads the device list; otherwise
					// type() is never called and the list stays empty.
					if (androidIQPacket.isSucceed()) {
						PhoneBookListPacket ListPacket = (PhoneBookListPacket) bundle
								.getSerializable("data");
						  List<UserContact> phoneList=ListPacket.getUserContactDiscount();
						  if(phoneList.size()!=0){
							  for(int i=0;i<phoneList.size();i++){
								  userContact=phoneList.get(i);
								  // Each contact's phone and cuid are saved under struid, so
								  // onQueryComplete can map device numbers to cuids.
								  userPhoneBookDBHelper.sava(struid, SystemUtil.isStrNull(userContact.getPhone()), SystemUtil.isStrNull(userContact.getCuid()));
							  }
						  }
						  type();
					}
				}
		

		}
		 /**
		  * Starts the async query of device phone numbers, sorted by sort key in locale order; the
		  * column order here fixes the indexes 1 to 3 read in onQueryComplete.
		  */
		 public void type() {

				Uri uri = Uri.parse("content://com.android.contacts/data/phones");
				String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,//0
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//1
						ContactsContract.CommonDataKinds.Phone.NUMBER,//2
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY//3
				};
				asyncQuery.startQuery(0, null, uri, projection, null, null,
						"sort_key COLLATE LOCALIZED asc");
				
			
			}

		/** 数据库异步查询类AsyncQueryHandler **/
		private class MyAsyncQueryHandler extends AsyncQueryHandler {

			public MyAsyncQueryHandler(ContentResolver cr) {
				super(cr);
			}

			/**
			 * Builds one row per phone entry, tags it with its cuid, keeps only numbers accepted
			 * by isMobileNO and appends them to the activity's list; a null or empty cursor shows
			 * book_friend_error, and a result with no mobile numbers leaves the adapter unset.
			 */
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {

				if ((cursor != null) && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int j = 0; j < cursor.getCount(); j++) {
						ContentValues cv = new ContentValues();
						cursor.moveToPosition(j);

						String name = cursor.getString(1);
						String number = cursor.getString(2);
						String sortKey = cursor.getString(3);
						// The prefix is dropped: "+8613812345678" is kept, looked up and checked
						// as "13812345678".
						if (number.startsWith("+86")) {
							cv.put(NAME, name);
							cv.put(NUMBER, number.substring(3));
							cv.put(SORT_KEY, sortKey);
							
						} else {
							cv.put(NAME, name);
							cv.put(NUMBER, number);
							cv.put(SORT_KEY, sortKey);
							
						}
						
						// A positive countcid result becomes the row's cuid; zero or less becomes
						// "0", the marker the click listener and getView test.
						if (userPhoneBookDBHelper.countcid(struid,cv.getAsString(NUMBER))>0) {
							cv.put(CUID,
									userPhoneBookDBHelper.countcid(struid,cv.getAsString(NUMBER)));
							} else {
							cv.put(CUID, "0");
						}
						
						if (isMobileNO(cv.getAsString(NUMBER))) {
							list.add(cv);
						}
					}
				
					if(list.size()>0){
						setAdapter(list);
					}
			
				}else{
					textview.setText(getString(R.string.book_friend_error));
				}
			}
		}
		 /**
		  * Accepts 11-digit numbers whose prefix fits the pattern: "13812345678" and "15912345678"
		  * match, while "15412345678" and "12345678901" do not. Also prints the result to standard
		  * output.
		  */
		 public boolean isMobileNO(String mobiles) {
				Pattern p = Pattern
						.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher m = p.matcher(mobiles);
				System.out.println(m.matches() + "---");
				return m.matches();
			}
		/**
		 * Creating the adapter also rebuilds the letter index read by LetterListViewListener.
		 */
		private void setAdapter(List<ContentValues> list) {
			adapter = new ListAdapter(this, list);
			personList.setAdapter(adapter);
		}

		/** 初始化汉语拼音首字母弹出提示框 **/
		private void initOverlay() {
			
			// The overlay is added to the parent activity's window as a translucent view that
			// cannot be focused or touched, so it never takes input from the list; it starts
			// invisible.
			overlay = (TextView) LayoutInflater.from(this).inflate(
					R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			
			WindowManager windowManager = (WindowManager) getParent()
					.getSystemService(Context.WINDOW_SERVICE);

			windowManager.addView(overlay, lp);
		}

		@Override
		protected void onDestroy() {
			// Removes the overlay from the same parent window manager it was added to, so the view
			// does not stay in that window after this screen is destroyed.
			WindowManager windowManager = (WindowManager) getParent()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
			super.onDestroy();
		}

		private class LetterListViewListener implements
				MyLetterListView.OnTouchingLetterChangedListener {

			@Override
			public void onTouchingLetterChanged(final String s) {

				// Letters with no rows are ignored; for a known letter the list jumps to its first
				// row and the overlay shows it, with any pending hide cancelled and scheduled
				// again.
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					personList.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}

		/** 设置overlay不可见 **/
		private class OverlayThread implements Runnable {

			@Override
			public void run() {
				// Runs on handler's thread when posted, hiding the overlay with GONE.
				overlay.setVisibility(View.GONE);
			}

		}

		/**
		 * Reply handler for recommendations from request code 1 and from the friend dialog.
		 * Failure shows recommend_fail; success is announced and shared only for a registered
		 * friend, so success on the SMS path shows nothing.
		 */
		class UserRecommendHandler extends Handler implements
		XMPPCallbackInterface {

	public void xmppCallback(Packet packet) {
		Message msg = new Message();
		Bundle data = new Bundle();
		XMPPError error = packet.getError();
		data.putSerializable("data", (Serializable) packet);
		if (error != null) {
			data.putString("error", "error");
		}
		msg.setData(data);
		this.sendMessage(msg);
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		Bundle bundle = msg.getData();

		// 关闭进度框
		if (proDialog != null) {
			proDialog.dismiss();
		}

		AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle
				.getSerializable("data");

		if (androidIQPacket.isSucceed()) {
			String error = bundle.getString("error");
			if ("error".equals(error)) {
				Toast.makeText(UserPhoneBookActivity.this,
						getString(R.string.recommend_fail),
						Toast.LENGTH_LONG).show();
			} else {

				if (!"0".equals(selectedCuid)) {// 发现朋友推荐
					Toast.makeText(
							UserPhoneBookActivity.this,
							getString(R.string.opeartion_recomend_success),
							Toast.LENGTH_LONG).show();
					shareHandler = ShareHandler.getInstance(
							UserPhoneBookActivity.this, bundle, 1);
				}
			}
		}
	}

}

		/**
		 * Deletes the friend recommendation linked to upid: loadoid with the current uid must find
		 * an id of 1 or more, then the id from loadoid(upid) is sent in a DeleteRecommend request
		 * and deleted locally only when handle returns true; otherwise classify_fail is shown.
		 */
		public void deleteFriend() {
			FriendRecommendDBHelper friendRecommendDBHelper=new FriendRecommendDBHelper(UserPhoneBookActivity.this.getApplicationContext(),
		       		 "friendrecommendDBHelper", null,  DWConstants.SQLLite_VERSION);
			int ouid=friendRecommendDBHelper.loadoid(upid,currentUserDBHelper.getCurrentUid());
			if(ouid>=1){
				DataDelXMPPClient merchantXMPPC=new DataDelXMPPClient(friendRecommendDBHelper.loadoid(upid),"DeleteRecommend",null);
	        	 if(merchantXMPPC.handle(context)){
	        		 friendRecommendDBHelper.delById(Integer.toString(friendRecommendDBHelper.loadoid(upid)));
	        	 }else{
	        		 Toast.makeText(context, getString(R.string.classify_fail), Toast.LENGTH_SHORT).show();
	        	 }
			}
			  
		}

}
