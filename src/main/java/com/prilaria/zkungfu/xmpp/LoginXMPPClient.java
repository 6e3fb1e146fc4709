/*
 * Logs a user into the XMPP server on a worker thread, then fetches their profile, saves it
 * locally and opens the main tabs. startLoginThread runs LoginThread, which reconnects, starts the
 * statistics service and branches on DWConstantVariable.logintype. Type 1 does a plain login;
 * types 2 and 3 send a custom auth IQ by mobile or mail, whose reply reaches LoginHandler. Both
 * successful paths send a profile GET that MyInfoHandler handles, with each reply routed through
 * xmppCallback onto the handler's thread. Failures dismiss proDialog and post a toast chosen by
 * visit, while reStarLogin logs in again synchronously from stored credentials.
 */
package com.prilaria.zkungfu.xmpp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.db.helper.UserCitySelectDBHelper;
import com.prilaria.zkungfu.activity.service.StatisticsService;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.UserCityUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.UserProfilePacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

public class LoginXMPPClient extends XMPPClient {
	String name;
	String city;
	DialogInterface myDialog;
	String password;
	ProgressDialog proDialog;
	ImageButton loginBtn_qq_wb;
	ImageButton loginBtn_sina_wb;
	CurrentUserDBHelper currentUserDBHelper;
	UserCitySelectDBHelper userCitySelectDBHelper;
	SystemDBhelper systemDBhelper;
	/**
	 * visit selects how a failure is reported: 0 posts showError, which only shows a toast; 1
	 * posts showLoginError; any other value posts nothing.
	 */
	Integer visit = 0;
	String image = "";
	boolean isback = false;
	boolean isRestar = true;
	/**
	 * MyInfoHandler fills this through userCitySelectDBHelper.loadAll. If it is still empty after
	 * loading, the user is sent down the first-login branch.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	/**
	 * These Handlers use the no-argument constructor, so they post to the Looper of the thread
	 * that constructs this client, not to LoginThread.
	 */
	Handler showError = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context,
					context.getString(R.string.please_username_pwd_true),
					Toast.LENGTH_SHORT).show();
		}
	};

	Handler showConnError = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context,
					context.getString(R.string.please_check_internet),
					Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Besides the toast, this reopens LoginActivity and finishes context, so context must be an
	 * Activity or the cast throws.
	 */
	Handler showLoginError = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Toast.makeText(context, context.getString(R.string.system_login_error), Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
			((Activity)context).finish();
			
		}
	};

	Animation shake;
	
	/**
	 * This constructor sets only context and the current-user helper and leaves systemDBhelper
	 * null. It therefore suits reStarLogin, but not the thread flow, because MyInfoHandler reads
	 * systemDBhelper.
	 */
	public LoginXMPPClient(Context context){
		this.context = context;
		this.currentUserDBHelper = new CurrentUserDBHelper(context,"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
	}

	/**
	 * proDialog may be null; every use of it checks for null first.
	 */
	public LoginXMPPClient(String name, String password, Integer visit,
			ProgressDialog proDialog, Context context) {
		this.name = name;
		this.password = password;
		this.visit = visit;
		this.proDialog = proDialog;
		this.context = context;

		if (currentUserDBHelper == null) {
			currentUserDBHelper = new CurrentUserDBHelper(context,
					"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		}
		if (systemDBhelper == null) {
			systemDBhelper = new SystemDBhelper(context, "SystemDBhelper",
					null, DWConstants.SQLLite_VERSION);
		}
	}

	public void startLoginThread() {
		new LoginThread().start();
	}
	
	class LoginThread extends Thread{
		@Override
		public void run() {
			// Sets the base class's static restart flag before connecting. Looper.prepare lets the
			// handlers created later on this thread (LoginHandler, MyInfoHandler) receive
			// messages.
			XMPPClient.isRestar = 1;
			Looper.prepare();
			try {
				// If connecting or starting services throws, the network-error toast is posted and
				// the thread returns without entering its loop.
				connection = getReConnection();
				showService();
				startStatisticsService();
			} catch (Exception e1) {
								
				try {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					showConnError.sendEmptyMessage(0);
					return;
				} catch (Exception e) {
					try {
						if (proDialog != null) {
							proDialog.dismiss();
						}
						if (visit == 0) {
							showError.sendEmptyMessage(0);
						} else if (visit == 1) {
							showLoginError.sendEmptyMessage(0);
						}
					} catch (Exception e3) {
						e3.printStackTrace();
					}
					Looper.loop();
					return;
				}
			}
			
			try {
				// The credentials are recorded before any login call, so they are set even when
				// the login throws.
				currentUserName = name;
				currentPassword = password;
				if (DWConstantVariable.logintype == 1) {
					// Type 1 is a standard login, after which the profile is requested straight
					// away by username.
					connection.login(name, password, "a_zkungfu_1.0");
					MyInfoHandler myInfoHandler = new MyInfoHandler();
					Packet userPacket = getUserProfilePacket(name,DWConstantVariable.logintype);
					addCallbackHandler(userPacket.getPacketID(), myInfoHandler);
					connection.sendPacket(userPacket);
				}
				else if(DWConstantVariable.logintype == 2){
					try{
					   LoginHandler loginHandler = new LoginHandler();
					   // Type 2 sends name as the mobile field with an empty mail; type 3 below
					   // swaps the two. The callback is keyed by the packet's own ID so that the
					   // reply finds LoginHandler.
					   Packet loginpacket = getIQPacket(name, "", password);
					   addCallbackHandler(loginpacket.getPacketID(), loginHandler);
					   connection.sendPacket(loginpacket);
					 }catch(Exception e){
						
				       if(proDialog!=null){
					   proDialog.dismiss();
				       }
				       if (visit == 0) {
					   showError.sendEmptyMessage(0);
				       } else if(visit==1) {
					   showLoginError.sendEmptyMessage(0);
				       }
					}
				}
				else if(DWConstantVariable.logintype == 3){
					 try {
				           LoginHandler loginHandler = new LoginHandler();
				           Packet loginpacket = getIQPacket("", name, password);
				           addCallbackHandler(loginpacket.getPacketID(), loginHandler);
				           connection.sendPacket(loginpacket);
				        } catch (Exception e) {
				        	if(proDialog!=null){
							   proDialog.dismiss();
						       }
						       if (visit == 0) {
							   showError.sendEmptyMessage(0);
						       } else if(visit==1) {
							   showLoginError.sendEmptyMessage(0);
						       }
				        }
				}
			} catch (Exception e) {
				try {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					if (visit == 0) {
						showError.sendEmptyMessage(0);
					} else if (visit == 1) {
						showLoginError.sendEmptyMessage(0);
					}
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
			// Keeps this thread serving its message queue so that replies can be delivered to the
			// handlers created on it. The call does not return unless the Looper is quit.
			Looper.loop();
		}
	}
	
	
	/**
	 * Handles the profile reply. An error shows a login-error toast. Otherwise it saves the user
	 * and weibo tokens, then chooses the next screen.
	 */
	class MyInfoHandler extends Handler implements XMPPCallbackInterface{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// xmppCallback placed the packet under "data". The same object is cast again to
			// UserProfilePacket below, so a successful reply must be of both types.
			AndroidIQPacket androidPacket = (AndroidIQPacket)bundle.getSerializable("data");
			if (null != androidPacket.getError()) {
				Toast.makeText(context, context.getString(R.string.login_error)+context.getString(R.string.abooutus_tel), Toast.LENGTH_SHORT).show();
				if(proDialog != null){
					proDialog.dismiss();
				}
			}
			else {
				UserProfilePacket userProfilePacket = (UserProfilePacket)bundle.getSerializable("data");
				User user = userProfilePacket.getUser();
				// The stored user name comes from the profile, not the typed name, because types 2
				// and 3 log in by mobile or mail.
				currentUserName = user.getUsername();
				currentPassword = password;
				currentUserDBHelper.saveCurrentUser(user, password,"1");
				currentUserDBHelper.weibo(DWConstantVariable.mAccessToken,DWConstantVariable.mOpenId,DWConstantVariable.weibotype);				
				
				userCitySelectDBHelper = new UserCitySelectDBHelper(context,"userCitySelectDBHelper", null, DWConstants.SQLLite_VERSION);
				final Activity ac = (Activity)context;
				// context is cast to Activity, so this handler needs an Activity context. The
				// selected city decides which saved city rows are loaded into mapList.
				city = CityUtil.selectCityValue(ac);
				userCitySelectDBHelper.loadAll(mapList,city,"");
				try {
					// The app goes straight to the main tabs only when city rows were loaded and
					// systemDBhelper.getName("login") is false. Otherwise the else branch records
					// today's date under "login", stores a default city and sets isFirst on the
					// intent.
					if (mapList.size() > 0
							&& !systemDBhelper.getName("login")) {
						Intent intent = new Intent();
						intent.setClass(context,
								MainPageTabActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
					else {
						// first login: record the date and default the city to Shenzhen
						Date curDate = new Date(System.currentTimeMillis());
						String today = SystemUtil.date_formate7
								.format(curDate);
						systemDBhelper.insertsys(today, "login",
								"refresh");
						UserCityUtil.getUserCity(context);
						userCitySelectDBHelper.save("深圳", "755",
								"S");
						CityUtil.updateCityValue(ac,
								"深圳");
						Intent intent = new Intent();
						intent.putExtra("isFirst", true);
						intent.setClass(context,
								MainPageTabActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					ac.finish();
				}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
		
	}
	
	
	
	/**
	 * Builds the custom auth SET request. digest is StringUtils.hash of the connection ID joined
	 * with the password, so it depends on the current connection. The caller leaves one of mobile
	 * and mail empty.
	 */
	public IQPacket getIQPacket(String mobile,String mail,String password) throws Exception {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.SET);
		String connectionID = getConnection().getConnectionID();
		String sha1password = StringUtils.hash(connectionID+password);		
		String childElement = "<query xmlns='dw:user:ext:auth'>"
				+ "<mobile>"+StringUtils.escapeForXML(mobile)+"</mobile>" 
				+ "<mail>"+StringUtils.escapeForXML(mail)+"</mail>"
				+ "<resource>android</resource>"
				+ "<digest>"+sha1password+"</digest>"
				+ "<password>"+StringUtils.escapeForXML(password)+"</password>"
				+ "</query>";
        qq.setChildElementXML(childElement);
        return qq;
	}
	
	/**
	 * Handles the auth reply. Error code 401 shows the credentials toast, any other error goes to
	 * the system-login-error path, and no error requests the profile.
	 */
	class LoginHandler extends Handler implements XMPPCallbackInterface{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// A true "data" value means the reply carried an error, as set by xmppCallback.
			if(bundle.getBoolean("data")){
				if(proDialog!=null){
					proDialog.dismiss();
				}
				if("401".equals(bundle.getString("error"))){
					showError.sendEmptyMessage(0);
				}
				else{
					showLoginError.sendEmptyMessage(0);
				}
			}
			else{
				// The profile request passes name together with the current logintype, so it
				// queries by mobile or mail to match how the user logged in.
				MyInfoHandler myInfoHandler = new MyInfoHandler();
				Packet userPacket = getUserProfilePacket(name,DWConstantVariable.logintype);
				addCallbackHandler(userPacket.getPacketID(), myInfoHandler);
				connection.sendPacket(userPacket);
			}

		}
		
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			if(error!=null){
				data.putBoolean("data", true);
				// For example, an error code of 401 becomes the string "401", which handleMessage
				// compares exactly.
				data.putString("error", Integer.toString(error.getCode()));
			}
			else{
				data.putBoolean("data", false);
			}
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
	

	

	/**
	 * Type 1, 2 or 3 puts userName into username, mobile or mail respectively. Any other type
	 * leaves childElement null.
	 */
	public IQPacket getUserProfilePacket(String userName,int type) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String childElement = null;
		if(1==type){
			childElement = "<query xmlns=\"dw:user:profile\">"
				+ "<username>"+StringUtils.escapeForXML(userName)+"</username>"
				+ "</query>";
		}
		else if(2==type){
			childElement = "<query xmlns=\"dw:user:profile\">"
				+ "<mobile>"+StringUtils.escapeForXML(userName)+"</mobile>"
				+ "</query>";
		}
		else if(3==type){
			childElement = "<query xmlns=\"dw:user:profile\">"
				+ "<mail>"+StringUtils.escapeForXML(userName)+"</mail>"
				+ "</query>";
		}
		qq.setChildElementXML(childElement);
		return qq;
		
		
	}
	
	/**
	 * Called after every successful connection, both in LoginThread and in reStarLogin.
	 */
	private void startStatisticsService(){
		Intent intent = new Intent(context,StatisticsService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}
	
	
	/**
	 * Logs in again synchronously with the credentials stored in currentUserDBHelper. It returns
	 * true once login succeeds and false on any exception, which is swallowed. isResLogin stays
	 * false while this runs and is set back to true in finally, whatever the outcome.
	 */
	public boolean reStarLogin() {
		DWConstantVariable.isResLogin = false;
		try {
			currentUserName = currentUserDBHelper.getCurrentUserName();
			currentPassword = currentUserDBHelper.getCurrentUserPwd();
			connection = getReConnection();
			showService();
			startStatisticsService();
			connection.login(currentUserName, currentPassword, "a_zkungfu_1.0");
			return true;
		} catch (Exception e) {
		} finally {
			DWConstantVariable.isResLogin = true;
		}
		return false;
	}

}
