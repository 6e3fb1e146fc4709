/*
 * Account registration screen. It checks the typed username and passwords locally, registers over
 * XMPP on a background thread and, when the server accepts, logs the new account in at once. The
 * click handler validates the input and starts RegisterThread. That thread prepares a Looper, so
 * RegisterHandler and both 30-second timeout runnables run on it. RegisterHandler turns the XMPP
 * reply packet into a message carrying a result string, and handleMessage acts on that string.
 * proDialog is shared by all these steps and is replaced by a login dialog on success.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.LoginXMPPClient;
import com.prilaria.zkungfu.xmpp.SignUpXMPPClient;
import com.prilaria.zkungfu.xmpp.XMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class RegisterActivity extends BaseActivity {
	// 注册
	ProgressDialog proDialog;
	TextView username;
	TextView password;
	TextView confirmPassword;
	TextView titleView;

	CurrentUserDBHelper currentUserDBHelper;
    boolean isIndex=true;
    /**
     * Error text from the last failed registerValidate call, shown by the click handler.
     */
    String msg;
    /**
     * Set to false in xmppCallback once a failed IQ has been reported, so the second report is
     * skipped.
     */
    boolean isReply=true;
    /**
     * Stays true until registration succeeds; RegisterWaithandler shows its timeout dialog only
     * while it is true.
     */
    boolean isOutTime=true;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);
		currentUserDBHelper = new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		proDialog = new ProgressDialog(this);
		proDialog.setTitle(R.string.registering);
		proDialog.setMessage(getString(R.string.please_later));
		username = (TextView) findViewById(R.id.username);
		password = (TextView) findViewById(R.id.password);
		Button btn_register = (Button) findViewById(R.id.btn_register);
		confirmPassword = (TextView) findViewById(R.id.password_confirm);
		Button btn_register_return = (Button) findViewById(R.id.btn_register_return);
	       // With extras present, a missing "isIndex" key reads as false. Without extras, isIndex
	       // stays true.
	       Bundle extras = getIntent().getExtras();
	       if (extras != null) {
	    	   isIndex=extras.getBoolean("isIndex");
	       }

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog opens before validation, so each failure path below must
				// dismiss it.
				proDialog.show();
				try {
					// Adding "" turns each CharSequence into a String. The name argument is passed
					// empty.
					if (registerValidate(username.getText() + "", password.getText() + "", "",
							confirmPassword.getText() + "")) {
						new RegisterThread().start();
						
					} else {
                        if(proDialog!=null){
                        	proDialog.dismiss();
                        }
						registerDialog(msg);
					}
				} catch (Exception e) {
					if(proDialog!=null){
                    	proDialog.dismiss();
                    }
					registerDialog(getString(R.string.internet_exception));
				}
			}
		});
		btn_register_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	protected void registerDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.title));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Timeout dialog. Confirm only closes it and keeps waiting; cancel gives up. Type 1 dismisses
	 * the progress dialog, opens LoginActivity with extra "Form"="splash", disconnects XMPP and
	 * closes this screen. Other types dismiss the progress dialog and disconnect, only when
	 * proDialog is non-null. Nothing is shown once the activity is finishing.
	 */
	protected void dialogLoing(String msg, final int type) {
		try {
			if (!RegisterActivity.this.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg);
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (1==type) {
							if (proDialog != null) {
								proDialog.dismiss();
							}
							Intent intent=new Intent();
							intent.putExtra("Form", "splash");
							intent.setClass(RegisterActivity.this,LoginActivity.class);
							startActivity(intent);
							XMPPClient.disconnect();
							RegisterActivity.this.finish();
						}else{
							if (proDialog != null) {
								proDialog.dismiss();
								XMPPClient.disconnect();
							}
						}

					}
				});
				builder.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posted 30 s after a successful registration. It shows the login timeout dialog without
	 * checking whether login has finished.
	 */
	class LoginWaithandler implements Runnable {
		@Override
		public void run() {
			dialogLoing(getString(R.string.internet_time_error_1), 1);
		}
	}
	/**
	 * Posted 30 s after the register request. The isOutTime check suppresses the dialog once
	 * registration has succeeded.
	 */
	class RegisterWaithandler implements Runnable {
		@Override
		public void run() {
			if (isOutTime) {
				dialogLoing(getString(R.string.internet_time_error_2), 0);
			}
		}
	}

	/**
	 * Checks run in order, and the first failure's message is kept in msg. Both fields must be
	 * non-empty, the username must contain only lowercase ASCII letters and digits, and both the
	 * username and the password must be 6–16 characters long. The confirmation must equal the
	 * password. Example: "Abc123" fails the pattern, and "abc12" passes it but is too short.
	 */
	private boolean registerValidate(String username, String password, String name, String configPass) {
		if (username.length() > 0 && password.length() > 0) {
			Pattern p = Pattern.compile("^[a-z0-9]+$");
		    Matcher m = p.matcher(username);
		    if (!m.matches()) {
		    	msg = getString(R.string.username_not_chinese);
		    }
			else if (username.length() < 6) {
				msg = getString(R.string.username_min_length);
			} else if (username.length() > 16) {
				msg = getString(R.string.username_max_length);
			} else if (password.length() < 6) {
				msg = getString(R.string.password_min_length);
			} else if (password.length() > 16) {
				msg = getString(R.string.password_max_length);
			} else if (configPass.equals(password)) {
				return true;
			} else {
				msg = getString(R.string.password_not_same);
			}
		} else {
			msg = getString(R.string.username_and_pwd_required);
		}

		return false;
	}

	/**
	 * Created inside RegisterThread after Looper.prepare, so it is bound to that thread's looper
	 * and handleMessage runs there, not on the main thread.
	 */
	class RegisterHandler extends Handler implements XMPPCallbackInterface {
		
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        Bundle b = msg.getData();
	        String result=b.getString("data");
	        // "replay" means the server returned an unsuccessful IQ; the user sees it as a
	        // connection timeout.
	        if ("replay".equals(result)) {
	        	if (proDialog != null) {
	        		proDialog.dismiss();
	        	}
	        	Toast.makeText(RegisterActivity.this, 
	    				"网络连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
	        	
			}else if ("secussce".equals(result)) {
				isOutTime=false;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				proDialog = new ProgressDialog(RegisterActivity.this);
				proDialog.setTitle(R.string.logining);
				proDialog.setMessage(getString(R.string.please_later));
				proDialog.show();
				DWConstantVariable.logintype = 1;
				LoginXMPPClient login = new LoginXMPPClient(username.getText().toString().trim(), password.getText().toString().trim(),1,proDialog,RegisterActivity.this);
				login.startLoginThread();
				Toast.makeText(RegisterActivity.this, getString(R.string.register_secussful), Toast.LENGTH_SHORT).show();
				Handler x = new Handler();
				x.postDelayed(new LoginWaithandler(),30000);
			}else{
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, getString(R.string.register_fail), Toast.LENGTH_SHORT).show();
				
			}

		}
		@Override
		public void xmppCallback(Packet packet) {
			// Maps the reply to one result string. An AndroidIQPacket with isSucceed false gives
			// only "replay". In every other case, including a failed cast, a packet with no
			// XMPPError gives "secussce" and a packet with an error gives "fail".
			Message msg=new Message();
			Bundle data=new Bundle();
			isReply=true;
			try {
				final AndroidIQPacket iq = (AndroidIQPacket) packet;
				boolean b = iq.isSucceed();
				if (!b) {
					data.putString("data", "replay");
					msg.setData(data);
					sendMessage(msg);
					isReply=false;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (isReply) {
				XMPPError error = packet.getError();
				if(error == null){ 
					data.putString("data", "secussce");
				}else{ 
					data.putString("data", "fail");
				}
				msg.setData(data);
				sendMessage(msg);
			}
		}
		
	}
	public class RegisterThread extends Thread {
		@Override
		public void run() {
			// Looper.prepare lets Handlers be created on this thread. Looper.loop at the end keeps
			// the thread alive to deliver callback messages and timeouts.
			Looper.prepare();
			XMPPCallbackInterface callback=new RegisterHandler();
			SignUpXMPPClient signClient = new SignUpXMPPClient(SystemUtil.isStrNull(username.getText()).trim(), "",
					SystemUtil.isStrNull(password.getText()).trim(), 0,callback);
			Handler x = new Handler();
			// Armed before sending, but it is delivered by Looper.loop below, so it can run only
			// after registerHandle returns.
			x.postDelayed(new RegisterWaithandler(),30000);
			boolean b=signClient.registerHandle();
			// A false result from registerHandle shows a network error toast and closes the
			// progress dialog. The thread still enters its loop.
			if (!b) {
				Toast.makeText(RegisterActivity.this, R.string.register_internet_error, Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
			} 
			Looper.loop();
		}
	}


}
