/*
 * Shows the login screen, built from a header layout stacked above a login page, and starts one of
 * three sign-in routes. Typed credentials go to LoginXMPPClient on its own thread. Sina and QQ
 * sign-ins turn a stored or newly obtained third-party id into a derived username and password,
 * then call SignUpXMPPClient.registerHandle with a RegisterHandler callback. QQ results arrive
 * through AuthReceiver, which is registered in onCreate and unregistered in onDestroy; Sina
 * results arrive through succeedHandler. The fields proDialog, nikeName, openId and pwd are shared
 * and overwritten by whichever route ran last.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.handler.RegisterHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.SinaWeibo;
import com.prilaria.zkungfu.util.ConfigUtil;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.LoginXMPPClient;
import com.prilaria.zkungfu.xmpp.SignUpXMPPClient;
import com.prilaria.zkungfu.xmpp.XMPPClient;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenRes;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

/**
 *登录界面
 */
public class LoginActivity extends BaseActivity {
	
	/**
	 * Dialog id handled by onCreateDialog; any other id yields a null dialog.
	 */
	public static final int PROGRESS = 0; 
	public static final int REQUEST_PICK_PICTURE = 1001;
	
	//三种登录方式切换及登录、注册按钮
	Button account;
	Button phone;
	Button email;
	Button loginBtn;
	Button registerBtn;
	
	//忘记密码
	TextView forgetPwd;
	
	ImageButton loginBtn_sina_wb;
	
	//上下文
	Context context;
	/**
	 * Both context and ctx hold this activity once onCreate has run; the click listeners and
	 * AuthReceiver read them, so they must not be used before then.
	 */
	Context ctx;
    private LayoutInflater layoutinflate;
    private LayoutInflater listlayout;
    TextView title;
    TextView titleView; 
    EditText userEt;
    EditText pwdEt;
    String name;
	String pwd;
	String nikeName;
	String openId;
	String password;
	String text;
	Animation shake;  
	Boolean islogin = false;
	/**
	 * Comma-separated permission list that auth() sends to TAuthView in the "scope" extra.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	/**
	 * Decides the Back key behaviour: false finishes at once, true asks for confirmation before
	 * leaving.
	 */
	private boolean fromsplash = false;
	/**
	 * Holds the progress dialog of the latest login attempt; both dialog helpers dismiss it when
	 * their buttons are pressed.
	 */
	ProgressDialog proDialog;
	
	CurrentUserDBHelper currentUserDBHelper;
    private AuthReceiver receiver;
    /**
     * Set by AuthReceiver, then copied to DWConstantVariable and to the "qqweibo" preferences.
     */
    public String mAccessToken;
	public String mOpenId;

	// 登陆事件
	OnClickListener loginClickListene = new OnClickListener() {
		public void onClick(View arg0) {
			// If a context is known and SystemUtil reports no network, a toast is shown and
			// wireless settings open with request code 3, and no login starts; a null context
			// skips the network check.
			if ((context != null) && !SystemUtil.isHaveNet(context)) {
				Toast.makeText(LoginActivity.this,
						context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				// 打开无线网络设置
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				((Activity) context).startActivityForResult(intent, 3);
			} else {
				try {
					// Trimming means whitespace-only input counts as empty and stops the login
					// before any network work.
					name = SystemUtil.isStrNull(userEt.getText()).trim();
					password = SystemUtil.isStrNull(pwdEt.getText()).trim();
					if("".equals(name)){
						Toast.makeText(LoginActivity.this, context.getString(R.string.login_name_null), 2000).show();
                        return;
					}
					if("".equals(password)){
						Toast.makeText(LoginActivity.this, context.getString(R.string.login_pass_null), 2000).show();
						return;
					}
				} catch (Exception e) {
					// Any failure while reading the fields is logged and aborts this click.
					SystemUtil.Log(e);
					return;
				}
				
				try {
				    // Indeterminate, cancelable progress dialog, passed to LoginXMPPClient
				    // together with the context.
				    proDialog = ProgressDialog.show(LoginActivity.this, context.getString(R.string.logining),context.getString(R.string.please_later), true,true);
					LoginXMPPClient loginXmppClient = new LoginXMPPClient(name,password,0,proDialog,context);
					loginXmppClient.startLoginThread();
					// After 20000 ms LoginWaithandler shows the timeout dialog; dialog(msg, 0)
					// skips it if the activity is finishing by then.
					Handler x = new Handler();
				    x.postDelayed(new LoginWaithandler(), 20000);
				} catch (Exception e) {
				}
			}
		}
	};
	
	/**
	 * Timeout action that uses dialog type 0, whose cancel button also calls
	 * XMPPClient.disconnect.
	 */
	class LoginWaithandler implements Runnable {
	    public void run() {
	        dialog(getString(R.string.internet_time_error_1),0);
	    }
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout myLayout 
        = new LinearLayout(this);  
        myLayout.setOrientation(LinearLayout.VERTICAL);  
        try{
        	// True when the literal "splash" ends with the "Form" extra, so an extra of "splash"
        	// qualifies; with no extra, endsWith receives null and throws, and the catch leaves
        	// fromsplash false.
        	fromsplash = "splash".endsWith(getIntent().getStringExtra("Form"));
        }catch(Exception e)
		{
			fromsplash = false;
		}
		layoutinflate = this.getLayoutInflater();
		listlayout = this.getLayoutInflater();
		View inflate = layoutinflate.inflate(R.layout.header, null);
		View listView = listlayout.inflate(R.layout.loginpage, null);
		myLayout.addView(inflate);
		myLayout.addView(listView);
		// Both inflated layouts sit in one vertical LinearLayout, so the findViewById calls below
		// search the header and the login page alike.
		this.setContentView(myLayout);
		this.context = this;
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.app_name));
		ctx = this;
		currentUserDBHelper =  new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		loginBtn_sina_wb = (ImageButton) this.findViewById(R.id.login_sina_wb);
		ImageView txLoginBtn = (ImageView)this.findViewById(R.id.login);
		// The QQ login image is drawn from the app assets by TencentOpenRes.
		txLoginBtn.setImageDrawable(TencentOpenRes.getBigLoginBtn(getAssets()));	
		loginBtn_sina_wb.setOnClickListener(weiboLogin);
		// weiboLogin reads this tag to choose its branch.
		loginBtn_sina_wb.setTag("sina");
		
		title = (TextView) this.findViewById(R.id.username_view);
		account = (Button) this.findViewById(R.id.login_account);
		phone = (Button) this.findViewById(R.id.login_phone);
		email = (Button) this.findViewById(R.id.login_email);
		loginBtn = (Button) this.findViewById(R.id.login_btn_login);
		registerBtn = (Button) this.findViewById(R.id.friend_add);
		registerBtn.setText(getString(R.string.registerLabel));
		registerBtn.setVisibility(View.VISIBLE);
		forgetPwd = (TextView) this.findViewById(R.id.forget_pwd);
		userEt = (EditText) this.findViewById(R.id.username_edit);
		pwdEt = (EditText) this.findViewById(R.id.password_edit);
		
		forgetPwd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uri 路径可自定义，目前写了一个网页
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DWConstants.FORGET_PWD_FROM));
				startActivity(intent);
			}
		});
		
		registerBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
                // Opens RegisterTabBarAcivity with "isIndex" set to false.
                intent.putExtra("isIndex", false);
                intent.setClass(LoginActivity.this, RegisterTabBarAcivity.class);
                startActivity(intent);
			}
		});

		loginBtn.setOnClickListener(loginClickListene);
		
		txLoginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("qqweibo", 0);
				String mOpenId = settings.getString("mOpenId", "none");
				// With no "mOpenId" saved in the "qqweibo" preferences, auth opens TAuthView; once
				// AuthReceiver has saved an id, later taps go straight to sign-up.
				if (settings.getString("mOpenId", "none").equals("none")) {
					auth("YOUR_QQ_APP_ID", "_self");
				}else{	
						nikeName = getString(R.string.qq_user);
						// The credentials are fixed for a given id: an open id "A1" gives username
						// "qq_A1" and password "qq_A1p".
						openId = "qq_" + mOpenId;
						pwd = openId + "p";
						proDialog = ProgressDialog.show(context, context.getString(R.string.logining),
								context.getString(R.string.please_later), true, true);
						XMPPCallbackInterface callback = new RegisterHandler(context, proDialog, null, null, 0,openId,pwd);
						final SignUpXMPPClient signClient = new SignUpXMPPClient(openId, nikeName, pwd, 0, callback);
						// When registerHandle returns false, a connection-error dialog is shown,
						// and its confirm button also dismisses proDialog.
						boolean bol = signClient.registerHandle();
						if(bol == false){
							dialog(getString(R.string.internet_time_error)); 
						}
				}
			}
		});
		
		// Account mode is highlighted at start; btn1 marks the selected mode and btn the other
		// two.
		account.setBackgroundResource(R.drawable.btn1);
		account.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Modes are stored globally as 1 for account, 2 for phone and 3 for email,
						// and the input label changes to match.
						DWConstantVariable.logintype = 1;
						title.setText(getString(R.string.strAccInputLabel));
						account.setBackgroundResource(R.drawable.btn1);
						phone.setBackgroundResource(R.drawable.btn);
						email.setBackgroundResource(R.drawable.btn);
					}
				}
				);

		phone.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						DWConstantVariable.logintype = 2;
						title.setText(getString(R.string.strphwInputLabel));
						account.setBackgroundResource(R.drawable.btn);
						phone.setBackgroundResource(R.drawable.btn1);
						email.setBackgroundResource(R.drawable.btn);
					}
				}
				);

		email.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						DWConstantVariable.logintype = 3;
						title.setText(getString(R.string.stremwInputLabel));
						account.setBackgroundResource(R.drawable.btn);
						phone.setBackgroundResource(R.drawable.btn);
						email.setBackgroundResource(R.drawable.btn1);
					}
				}
				);
		
		// Done last so the receiver exists for the activity's lifetime; onDestroy undoes it.
		registerIntentReceivers();
	}
	
	OnClickListener weiboLogin = new View.OnClickListener() {
		public void onClick(View v) {
			ConfigUtil conf = ConfigUtil.getInstance();
			// In this class only the Sina button gets this listener, and its tag is "sina"; the
			// other branches only configure ConfigUtil or start AuthorizationActivity.
			String curWeibo = String.valueOf(v.getTag());
			conf.setCurWeibo(curWeibo);
				if (curWeibo.equals("sina")) {
					SharedPreferences settings = getSharedPreferences("sinaWeibo", 0);
					String uid = settings.getString("uid", "none");
					if (settings.getString("uid", "none").equals("none")) {
						// With no saved uid, SinaWeibo is started with succeedHandler, which
						// continues the login when it receives a message with what 1.
						new SinaWeibo(LoginActivity.this,succeedHandler);
						
					}else{	
								proDialog = ProgressDialog.show(context, context.getString(R.string.logining),
										context.getString(R.string.please_later), true, true);
								// This local shadows the name field; uid "42" gives username
								// "xl_42" and password "xl_42p".
								String name = "xl_" + uid;
								pwd = name + "p";
								nikeName = getString(R.string.sina_user);
								XMPPCallbackInterface callback = new RegisterHandler(context, proDialog, null, null, 0,name,pwd);
								final SignUpXMPPClient signClient1 = new SignUpXMPPClient(name, nikeName, pwd, 0, callback);
								boolean bol = signClient1.registerHandle();
								if(bol == false){
									dialog(getString(R.string.internet_time_error));
								}	
					}
				} else if (curWeibo.equals("qq")) {
					conf.initQqData();		
					Intent intent = new Intent(context, AuthorizationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (curWeibo.equals("sohu")) {
					conf.initSohuData();
				} else if (curWeibo.equals("wangyi")) {
					conf.initWangyiData();
				}
			}
		};
	
	/**
	 * Runs on the thread that created the activity; it repeats the Sina sign-up only for what == 1
	 * and only if a uid has been saved by then.
	 */
	Handler succeedHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				SharedPreferences settings = getSharedPreferences("sinaWeibo", 0);
				String uid = settings.getString("uid", "none");
				if (!settings.getString("uid", "none").equals("none")) {
								proDialog = ProgressDialog.show(context, context.getString(R.string.logining),
										context.getString(R.string.please_later), true, true);
								String name = "xl_" + uid;
								pwd = name + "p";
								nikeName = getString(R.string.sina_user);
								XMPPCallbackInterface callback = new RegisterHandler(context, proDialog, null, null, 0,name,pwd);
								final SignUpXMPPClient signClient = new SignUpXMPPClient(name, nikeName, pwd, 0, callback);
								boolean bol = signClient.registerHandle();
								if(bol == false){
									dialog(getString(R.string.internet_time_error));
								}	
				}
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press acts, not auto-repeats; super.onKeyDown is still called
		// afterwards in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			if(!fromsplash)
			{
				finish();
			}else{
				dialogExit(getString(R.string.exit_q));
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Confirm dismisses the dialog and calls backHome; cancel only dismisses it; any failure while
	 * building the dialog is logged.
	 */
	protected void dialogExit (String msg)
	{
		try{
			Builder builder = new Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.title));

			builder.setPositiveButton(getString(R.string.confirm),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
							backHome();
						}

					});

			builder.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}catch(Exception e)
		{
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Only delegates to Activity.finish.
	 */
	public void finish() {
		super.finish();

	}
	
	private void auth(String clientId, String target){
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id",  clientId);
		intent.putExtra("scope",  scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", "tencentauth://auth.qq.com");
		startActivity(intent);
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// receiver is set only by registerIntentReceivers; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		if(receiver != null){
			unregisterIntentReceivers();
		}
	}
	
	private void registerIntentReceivers(){
        receiver = new AuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.auth.BROWSER");
        // Only senders holding DWConstants.BROADCAST_PERMISSION can reach the receiver, and the
        // null handler makes onReceive run on the main thread.
        registerReceiver(receiver, filter, DWConstants.BROADCAST_PERMISSION, null);
    }

	private void unregisterIntentReceivers(){
        unregisterReceiver(receiver);
    }

	//qq微博广播
	public class AuthReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, Intent intent) {
			String access_token = intent.getStringExtra("access_token");
			// Broadcasts without an "access_token" extra are ignored.
			if (access_token != null){
				mAccessToken = access_token;
				TencentOpenAPI.openid(access_token, new  Callback() {
					@Override
					public void onSuccess(final Object obj) {
						// The rest runs through runOnUiThread because it shows dialogs and changes
						// activity fields.
						runOnUiThread(new Runnable(){
							public void run(){
								mOpenId = ((OpenId) obj).getOpenId();
								nikeName = getString(R.string.qq_user);
								openId = "qq_" + mOpenId;
								pwd = openId + "p";
								// Global flags record a QQ login, and the token and open id are
								// committed to "qqweibo" before sign-up, so a later QQ tap finds
								// the stored id.
								DWConstantVariable.weibologin = true;
								DWConstantVariable.mAccessToken = mAccessToken;
								DWConstantVariable.mOpenId = mOpenId;
								DWConstantVariable.weibotype = "qq";
								SharedPreferences sp = ctx.getSharedPreferences("qqweibo", Activity.MODE_PRIVATE);
								Editor editor = sp.edit();
								editor.putString("mAccessToken", mAccessToken);
								editor.putString("mOpenId", mOpenId);
								editor.commit();
									proDialog = ProgressDialog.show(context, context.getString(R.string.logining),
											context.getString(R.string.please_later), true, true);
									XMPPCallbackInterface callback = new RegisterHandler(context, proDialog, null, null, 0,openId,pwd);
									final SignUpXMPPClient signClient = new SignUpXMPPClient(openId, nikeName, pwd, 0, callback);
									boolean bol = signClient.registerHandle();
									if(bol == false){
										dialog(getString(R.string.internet_time_error));
									}
							}
						});
					}
					@Override
					public void onFail(int ret, String msg) {
						runOnUiThread(new Runnable(){
							public void run(){
							}
						});
					}
				});
			}
		}
	}
	
	@Override  
	protected Dialog onCreateDialog(int id) {  
	    Dialog dialog = null;  
	    switch(id) { 
	    case PROGRESS:  
	        dialog = new ProgressDialog(this);
	        ((ProgressDialog)dialog).setMessage(getString(R.string.qq_token));
	        break;
        default:
	        break;
	    }  
	    return dialog;  
	}
	
	/**
	 * Builds the dialog on the parent activity's context and skips it when this activity is
	 * finishing; type 0 adds a cancel button, and other types get only confirm; exceptions are
	 * printed.
	 */
	protected void dialog(String msg, int type) {
		try {
			if (!isFinishing()) {
				Builder builder = new Builder(getParent());
				builder.setMessage(msg);
				builder.setTitle(getString(R.string.title));

				builder.setPositiveButton(getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								if(proDialog!=null){
								proDialog.dismiss();
								}
								dialog.dismiss();
							}
						});
				if (type == 0) {
					builder.setNegativeButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(android.content.DialogInterface dialog,
									int which) {
								if(proDialog!=null){
								proDialog.dismiss();
								}
								dialog.dismiss();
								// Cancelling also drops the XMPP connection after closing the
								// progress dialog.
								XMPPClient.disconnect();
								dialog.dismiss();
							}
						});
				}
				builder.create().show();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirm-only variant built on this activity; confirm dismisses proDialog if present, and
	 * failures are logged.
	 */
	protected void dialog(String msg) {
		try{
			Builder builder = new Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
				public void onClick( android.content.DialogInterface dialog, int which) {
					if(proDialog!=null){
						proDialog.dismiss();
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}
}
