/*
 * Registers an account by phone in two steps. The get-code button asks the server over HTTP to
 * text a password to the number, and the register button signs up over XMPP with that number and
 * password. Both network calls run on plain threads and report back through smsHandler, which was
 * created on the main thread and so does its UI work there. Messages 1 and 0 re-enable the
 * get-code button and show a toast; message 2 means the sign-up request could not be sent and
 * closes proDialog. The RegisterHandler callback handles the sign-up reply.
 */
package com.prilaria.zkungfu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.handler.RegisterHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.SignUpXMPPClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 手机注册（注册页的第二个tab）：服务器(DWConstants.PHONE_REGISTER)把密码用短信发到手机上，
 * 用手机号码和短信中的密码注册，注册成功后自动登录
 */
public class PhoneRegisterActivity extends BaseActivity {

	EditText mobileEdit;
	EditText codeEdit;
	Button getCodeBtn;
	Button registerBtn;
	ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register);
		mobileEdit = (EditText) findViewById(R.id.phone_register_mobile);
		codeEdit = (EditText) findViewById(R.id.phone_register_code);
		getCodeBtn = (Button) findViewById(R.id.phone_register_get_code);
		registerBtn = (Button) findViewById(R.id.phone_register_button);
		// 嵌在注册页的tab里，对话框用注册页
		proDialog = new ProgressDialog(getParent() != null ? getParent() : this);
		proDialog.setTitle(R.string.registering);
		proDialog.setMessage(getString(R.string.please_later));

		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String mobile = SystemUtil.isStrNull(mobileEdit.getText()).trim();
				if (!SystemUtil.isCellphone(mobile)) {
					Toast.makeText(PhoneRegisterActivity.this, getString(R.string.phone_register_mobile_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Kept disabled until smsHandler gets 1 or 0, so a second tap cannot start another
				// request while one is running.
				getCodeBtn.setEnabled(false);
				new Thread() {
					public void run() {
						smsHandler.sendEmptyMessage(sendSMS(mobile) ? 1 : 0);
					}
				}.start();
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String mobile = SystemUtil.isStrNull(mobileEdit.getText()).trim();
				final String code = SystemUtil.isStrNull(codeEdit.getText()).trim();
				if (!SystemUtil.isCellphone(mobile)) {
					Toast.makeText(PhoneRegisterActivity.this, getString(R.string.phone_register_mobile_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(code)) {
					Toast.makeText(PhoneRegisterActivity.this, getString(R.string.phone_register_code_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				proDialog.show();
				// 同账号注册：成功后用手机号码和密码登录
				XMPPCallbackInterface callback = new RegisterHandler(PhoneRegisterActivity.this, proDialog,
						getString(R.string.register_secussful), getString(R.string.register_fail), 1, mobile, code);
				// 客户端带有Handler，在主线程建；连接和发送在后台
				final SignUpXMPPClient signClient = new SignUpXMPPClient(mobile, "", code, 0, callback);
				new Thread() {
					public void run() {
						// A false return means the request never left; it is reported as message
						// 2, which closes proDialog.
						if (!signClient.registerHandle()) {
							smsHandler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * 请求服务器发送短信，回复"0"为已发送
	 */
	private boolean sendSMS(String mobile) {
		HttpURLConnection conn = null;
		try {
			// The number is appended directly to PHONE_REGISTER, so that constant must end where
			// the number belongs; isCellphone has already checked the number.
			conn = (HttpURLConnection) new URL(DWConstants.PHONE_REGISTER + mobile).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as not sent, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String result = reader.readLine();
			reader.close();
			// Only the first line is read, and after trimming only exactly "0" means sent: " 0 "
			// gives true and "00" gives false.
			return "0".equals(SystemUtil.isStrNull(result).trim());
		} catch (Exception e) {
			// Timeouts and I/O errors end here as a failed send.
			SystemUtil.Log(e);
			return false;
		} finally {
			// Runs on every path, including the early return and the exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 1 短信已发送，0 短信发送失败，2 注册请求发不出去
	 */
	Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				proDialog.dismiss();
				Toast.makeText(PhoneRegisterActivity.this, getString(R.string.register_internet_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			getCodeBtn.setEnabled(true);
			Toast.makeText(PhoneRegisterActivity.this,
					getString(msg.what == 1 ? R.string.phone_register_code_sent : R.string.phone_register_code_fail),
					Toast.LENGTH_SHORT).show();
		}
	};
}
