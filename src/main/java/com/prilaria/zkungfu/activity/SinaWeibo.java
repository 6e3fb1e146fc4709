/*
 * Signs a user in with a Sina Weibo account, then registers a derived account on the XMPP server.
 * The login listener checks connectivity and non-empty input, then gets an xAuth access token from
 * the Weibo client built in onCreate. It turns the token's numeric user id into an XMPP user name
 * and password and hands them to SignUpXMPPClient, with a RegisterHandler that holds the progress
 * dialog. dialog() reports a failed registration and also dismisses that progress dialog.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.handler.RegisterHandler;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.SignUpXMPPClient;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

/**
 * 类名：SinaWeibo
 * 作用 : sina微博登陆注册
 */
public class SinaWeibo extends Activity{
	
	Button loginBtn;//sina登陆按钮
	Button registerBtn;//sian注册按钮
	EditText userEt;//用户名
	EditText pwdEt;//密码
	Animation shake;//晃动动画
	Context context;//上下文
	String userId,password,nikeName,pwd;//将注册到xmpp服务器所需的用户名与密码
	CurrentUserDBHelper currentUserDBHelper;
	ProgressDialog proDialog;//注册登陆进度条对话框
	String accessId;//access_id用于生成登陆注册xmpp服务器所需的用户名与密码
	boolean islogin = true;//判断sian登陆是还否是有效帐号
	Weibo weibo;//sian微博相关类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sian_page);
		this.context = this;
		loginBtn = (Button)findViewById(R.id.sian_btn_login);//得到sian登陆按钮的
		registerBtn = (Button)findViewById(R.id.sian_but_pwd);//得到sian注册按钮的
		userEt = (EditText)findViewById(R.id.sian_username_edit);//得到sian用户名文本编辑框
		pwdEt = (EditText)findViewById(R.id.sian_password_edit);//得到sian密码文本编辑框
		System.setProperty("weibo4j.oauth.consumerKey", "YOUR_SINA_APP_KEY");//初始化sina_key
		System.setProperty("weibo4j.oauth.consumerSecret", "YOUR_SINA_APP_SECRET");//初始化sina_secret
		weibo = new Weibo();//根据key与密码获得Weibo对像
		
		
		loginBtn.setOnClickListener(loginClickListene);//监听登陆按钮点击事件
		
		registerBtn.setOnClickListener(new Button.OnClickListener() {//监听注册按钮点击事件
			@Override
			public void onClick(View v) {
				// Register only closes this screen, returning to whichever activity started it.
				SinaWeibo.this.finish();//关闭本页面跳回登陆页面
			}
        });
	}
	
	View.OnClickListener loginClickListene = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConnectivityManager cwjManager =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			cwjManager.getActiveNetworkInfo();
			NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();//获得网络信息
			if(netinfo != null && netinfo.isConnected()){// 判断网络是否连接
				try {
					userId = SystemUtil.isStrNull(userEt.getText());//得到用户文本编辑框内用户名
					password = SystemUtil.isStrNull(pwdEt.getText());//得到用户文本编辑框内密码
					// The user name is checked before the password, so when both are empty only
					// the user-name error is shown.
					if("".equals(userId)){
						Toast.makeText(context,context.getString(R.string.sina_name_error), 2000).show();//Toast显示sian用户名错误
					}else if("".equals(password)){
						Toast.makeText(context,context.getString(R.string.sina_pas_error), 2000).show();//Toast显示sian密码错误
					}else{//调用sina微博登陆方法
						try{
						// islogin is reset on every click. The first token request only decides
						// whether the account is valid, and a 401 is the only failure that shows a
						// message here.
						islogin = true;
						weibo.getXAuthAccessToken(userId,password,"client_auth");//模拟用户登陆
						}catch(WeiboException e){
							SystemUtil.Log(e);
							islogin = false;
							if(e.getStatusCode() == 401){//如果登陆失败
								Toast.makeText(context,context.getString(R.string.please_username_pwd_true), 2000).show();//Toast登陆失败，帐号或密码错误
							}
						}finally{
							// When the first request succeeded, a second token request is made,
							// and that token's numeric user id becomes accessId.
							if(islogin){
								try{
									AccessToken accessToken = weibo.getXAuthAccessToken(userId,password,"client_auth");
									accessId = Long.toString(accessToken.getUserId());
								}catch(WeiboException e){
									SystemUtil.Log(e);
									Toast.makeText(context,context.getString(R.string.please_username_pwd_true), 2000).show();//Toast登陆失败，帐号或密码错误
								}finally{
									if(accessId != null)
									{
										// 如果不为空,存储相关数据并注册到xmpp服务器
										DWConstantVariable.mAccessToken = userId;
										// Together with the line above, this keeps the entered
										// Weibo user name and password in the static
										// DWConstantVariable fields, alongside the account type
										// "sina".
										DWConstantVariable.mOpenId = password;
										DWConstantVariable.weibotype = "sina";
										// The indeterminate, cancelable progress dialog stays
										// open; it is passed to RegisterHandler, and dialog()
										// dismisses it on failure.
										proDialog = ProgressDialog.show(context,context.getString(R.string.logining),context.getString(R.string.please_later), true, true);
										// Example: a Weibo user id 12345 gives the XMPP user name
										// xl_12345 and the password xl_12345p.
										accessId = "xl_" + accessId;//在计算出来的accessId前加xl_作为注册到xmpp服务器的用户名
										pwd = accessId + "p";//sina微博的accessId加p作为注册到服务器所需要的密码
										nikeName =getString(R.string.sina_user);//默认为“新浪用户”
										RegisterHandler rigsterHandler = new RegisterHandler(context,proDialog,null,null,0,accessId,pwd);
										boolean bol  = new SignUpXMPPClient(accessId,nikeName,pwd,0,rigsterHandler).registerHandle();//将用户名与密码等信息排版为服务器所需格式去注册到服务器,true为登陆成功，false为失败
										// A false result from registerHandle is treated as a
										// timeout and reported through dialog().
										if(!bol){
											dialog(getString(R.string.internet_time_error));//对话框提示，访问超时
										}
									}
								}
								
							}
						}
					}
				} catch (Exception e) {
					// Any other error while reading input or registering is only logged, and the
					// user gets no message.
					SystemUtil.Log(e);
				}
			
			}else{//网络不可用提示
				Toast.makeText(context,context.getString(R.string.sina_net_error), 2000).show();//Toast提示网络不可用
			}
		}

	};
	
	
	
	/**
	 * Shows an alert with the given message; its confirm button dismisses both the alert and the
	 * login progress dialog, if one was shown. Failures while building or showing it are only
	 * logged.
	 */
	protected void dialog(String msg) {
		try{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(msg);
		    builder.setTitle(getString(R.string.title));
		    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            //设置确定按钮的操作
		        	if(proDialog != null){
		        		proDialog.dismiss();
		        	}
		            dialog.dismiss();
		        }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
		    }catch(Exception e){
		    	SystemUtil.Log(e);
		    }
	}
}
