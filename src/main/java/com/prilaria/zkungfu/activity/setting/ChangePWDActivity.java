/*
 * Screen for changing the login password. The submit listener checks the three fields against the
 * stored password and the length rules, then asks the server on a background thread. That thread
 * reports 1 or 0 to resultHandler on the main thread. The handler closes the progress dialog and
 * re-enables the button; on success it also stores the new password locally and in
 * XMPPClient.currentPassword. newPwd is the field shared between the click and the handler.
 */
package com.prilaria.zkungfu.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.BaseActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 修改登录密码：原密码要与本地保存的相同，新密码6到16位且两次一致；
 * 服务器上改好后更新本地保存的密码，下次自动登录用新密码
 */
public class ChangePWDActivity extends BaseActivity {

	private EditText oldEdit, newEdit, confirmEdit;

	private Button submitButton;

	private ProgressDialog proDialog;

	TextView testtitle;

	/**
	 * Set at each click and read by resultHandler, so the password saved locally is the one that
	 * was sent; the disabled button keeps a second click from changing it meanwhile.
	 */
	String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(getString(R.string.user_setting_change_pass));

		oldEdit = (EditText) findViewById(R.id.change_pwd_old);
		newEdit = (EditText) findViewById(R.id.change_pwd_new);
		confirmEdit = (EditText) findViewById(R.id.change_pwd_confirm);
		submitButton = (Button) findViewById(R.id.change_pwd_submit);
		submitButton.setOnClickListener(submitListener);
	}

	OnClickListener submitListener = new OnClickListener() {
		public void onClick(View v) {
			String oldPwd = SystemUtil.isStrNull(oldEdit.getText()).trim();
			// Spaces at both ends are dropped, so " abc123 " is checked and sent as "abc123".
			newPwd = SystemUtil.isStrNull(newEdit.getText()).trim();
			String confirm = SystemUtil.isStrNull(confirmEdit.getText()).trim();
			String msg = null;
			// The checks run in order and only the first failure is shown; a wrong old password,
			// for example, hides a too-short new one.
			if ("".equals(oldPwd) || "".equals(newPwd)) {
				msg = getString(R.string.change_pwd_null);
			} else if (!oldPwd.equals(currentUserDBHelper.getCurrentUserPwd())) {
				msg = getString(R.string.change_pwd_old_error);
			} else if (newPwd.length() < 6) {
				msg = getString(R.string.password_min_length);
			} else if (newPwd.length() > 16) {
				msg = getString(R.string.password_max_length);
			} else if (!newPwd.equals(confirm)) {
				msg = getString(R.string.password_not_same);
			}
			if (msg != null) {
				Toast.makeText(ChangePWDActivity.this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// Copied into a local, so the thread uses the connection checked here even if
			// XMPPClient.connection changes later.
			final XMPPConnection conn = XMPPClient.connection;
			if (conn == null || !conn.isConnected() || !conn.isAuthenticated()) {
				Toast.makeText(ChangePWDActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// 内页在主tab里，对话框用主tab
			proDialog = ProgressDialog.show(getParent() != null ? getParent() : ChangePWDActivity.this,
					getString(R.string.user_setting_change_pass), getString(R.string.please_later), true, false);
			// Stays disabled until resultHandler runs, so no second request starts while one is
			// pending.
			submitButton.setEnabled(false);
			new Thread() {
				public void run() {
					try {
						// A blocking network call, hence the separate thread.
						conn.getAccountManager().changePassword(newPwd);
						// The handler delivers to the main thread that created it, where the views
						// may be touched.
						resultHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						SystemUtil.Log(e);
						resultHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	};

	/**
	 * 1 修改成功，0 失败
	 */
	Handler resultHandler = new Handler() {
		// Runs on the main thread for both outcomes, so the dialog and the button are always
		// restored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (proDialog != null) {
				proDialog.dismiss();
			}
			submitButton.setEnabled(true);
			if (msg.what == 1) {
				// The local copies change only after the server accepted the new password, so a
				// failed request keeps the old one for the next automatic login.
				currentUserDBHelper.updatePassword(newPwd);
				XMPPClient.currentPassword = newPwd;
				oldEdit.setText("");
				newEdit.setText("");
				confirmEdit.setText("");
				Toast.makeText(ChangePWDActivity.this, getString(R.string.change_pwd_succeed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChangePWDActivity.this, getString(R.string.change_pwd_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
