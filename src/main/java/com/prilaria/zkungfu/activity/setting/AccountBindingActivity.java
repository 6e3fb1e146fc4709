/*
 * Binds or unbinds the current user's email address and mobile number over XMPP and mirrors the
 * result in the local current-user database. The two entry buttons use their view id as a small
 * state machine: NO_BINDING starts a bind request, CANCEL_CONFIRM abandons a pending code, and
 * CANCEL_BINDING asks for an unbind. A bind request's reply carries a code, which is stored in
 * myCode; a matching entry in a confirm field then sends a check request. Each request first
 * builds a handler that shows the shared progress dialog. The handler's XMPP callback posts a
 * Message, and handleMessage dismisses the dialog, updates the widgets and writes the user back to
 * the database.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.User;
import com.dragonwalker.openfire.model.UserBinding;
import com.prilaria.zkungfu.activity.BaseActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.UserBindingXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.UserBindingPacket;

import org.jivesoftware.smack.packet.Packet;

public class AccountBindingActivity extends BaseActivity
{
	/**
	 * Created in onCreate before setUI, which reads the current user from it, so it must be built
	 * first.
	 */
	CurrentUserDBHelper currentUserDBHelper;
	/**
	 * NO_BINDING, CANCEL_BINDING and CANCEL_CONFIRM are stored as the buttons' view ids by setId,
	 * and the click listeners switch on v.getId(), so these three values must stay distinct.
	 */
	private static final int NO_BINDING = 0;

	private static final int CANCEL_BINDING = 3;

	private static final int CANCEL_CONFIRM = 4;

	private EditText mailEdit, mobileEdit, confirmEdit, phoneFirmEdit;

	private Button mailButton, mobileButton, confirmButton, phoneFrimButton;

	private LinearLayout confirmbar, phoneFirmbar;

	/**
	 * One dialog is shared by every handler: each handler constructor shows it and each
	 * handleMessage dismisses it, so only one request's progress is visible at a time.
	 */
	private ProgressDialog proDialog;

	/**
	 * Filled from server replies in the handlers and read by the confirm listeners; the mail and
	 * phone flows share myCode, so whichever reply arrives last decides which code is accepted.
	 */
	String myMail, myMobile, myCode;

	TextView testtitle;

	/**
	 * Loaded by setUI and then changed and saved by the handlers, so a completed binding or
	 * cancellation is written from this object rather than from a fresh database read.
	 */
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.account_binding);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.vip_title_has_return);
		testtitle = (TextView) findViewById(R.id.has_return_title_text);
		testtitle.setText(getString((R.string.user_setting_account_binding)));
		testtitle.setTextSize(18);
		currentUserDBHelper = new CurrentUserDBHelper(this, "currentUserDBHelper", null,
				DWConstants.SQLLite_VERSION);

		mailEdit = (EditText) findViewById(R.id.account_binding_mail_text);
		mobileEdit = (EditText) findViewById(R.id.account_binding_mobile_text);
		confirmEdit = (EditText) findViewById(R.id.account_binding_mail_confirm_text);
		confirmButton = (Button) findViewById(R.id.account_binding_mail_button_finally);
		confirmbar = (LinearLayout) findViewById(R.id.confirmbar);
		phoneFirmbar = (LinearLayout) findViewById(R.id.phone_confirmbar);
		phoneFrimButton = (Button) findViewById(R.id.account_binding_phone_button_finally);
		phoneFirmEdit = (EditText) findViewById(R.id.account_binding_phone_confirm_text);
		mailButton = (Button) findViewById(R.id.account_binding_mail_button);
		mobileButton = (Button) findViewById(R.id.account_binding_mobile_button);
		mailButton.setOnClickListener(mailListener);
		mobileButton.setOnClickListener(mobileListener);
		confirmButton.setOnClickListener(confirmListener);
		phoneFrimButton.setOnClickListener(phoneConfirmListener);
		// Runs after every listener is attached, so the buttons start with the ids that match the
		// stored user.
		setUI();

	}

	/**
	 * Resets both rows to the unbound state and then locks any row whose stored value is
	 * non-empty; for example, a stored mobile "13800000000" leaves the mobile field disabled with
	 * id CANCEL_BINDING while an empty mail leaves the mail row editable with id NO_BINDING.
	 */
	public void setUI()
	{
		user = currentUserDBHelper.getCurrentUser();
		mailButton.setId(NO_BINDING);
		mobileButton.setId(NO_BINDING);
		mailButton.setText(getString(R.string.user_binding_action_binding));
		mobileButton.setText(getString(R.string.user_binding_action_binding));
		mailEdit.setEnabled(true);
		mailEdit.setFocusable(true);
		mailEdit.setFocusableInTouchMode(true);
		mailEdit.setText("");
		mobileEdit.setEnabled(true);
		mobileEdit.setFocusable(true);
		mobileEdit.setFocusableInTouchMode(true);
		mobileEdit.setText("");

		String mailStr = user.getMail();
		if (mailStr != null && mailStr.length() > 0)
		{
			hasBinding(mailEdit, mailButton);
			mailEdit.setText(mailStr);
		}

		String mobileStr = user.getMobile();
		if (mobileStr != null && mobileStr.length() > 0)
		{
			hasBinding(mobileEdit, mobileButton);
			mobileEdit.setText(mobileStr);
		}
	}

	public void hasBinding(View view, Button button)
	{
		// Disabling and removing focus keeps a bound value from being edited while the button
		// offers cancellation.
		view.setEnabled(false);
		view.setFocusable(false);
		button.setText(getString(R.string.user_binding_action_cancel_binding));
		button.setId(CANCEL_BINDING);
	}

	/**
	 * Undoes hasBinding, and setFocusableInTouchMode is needed as well because setFocusable(false)
	 * in hasBinding also clears touch-mode focusability.
	 */
	public void cancelBinding(View view, Button button)
	{
		view.setEnabled(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		button.setText(getString(R.string.user_binding_action_binding));
		button.setId(NO_BINDING);
	}

	OnClickListener confirmListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String confirm = SystemUtil.isStrNull(confirmEdit.getText());
			// While no code has been received, myCode is null and equals returns false, so every
			// entry is rejected and the field is cleared.
			if (!confirm.equals(myCode))
			{
				Toast.makeText(AccountBindingActivity.this.getApplicationContext(),
						getString(R.string.confrim_num_error_tips), Toast.LENGTH_LONG).show();
				confirmEdit.setText("");
				return;
			}
			else
			{
				// Command 6 makes handleMessage lock the mail row and save the user once the
				// server accepts the code.
				BindingHandler confCallBackHandler = new BindingHandler(6);
				UserBindingXMPPClient confMobileUserBinding = new UserBindingXMPPClient(
						currentUserDBHelper.getCurrentUid(), myMail, null, myCode, 6, confCallBackHandler);
				try
				{
					confMobileUserBinding.handle();
				}
				catch (Exception e)
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
							.show();
				}
				// Both confirm bars are hidden right after the request is sent, without waiting
				// for the reply, and also when handle throws.
				confirmbar.setVisibility(View.GONE);
				phoneFirmbar.setVisibility(View.GONE);
			}

		}
	};

	OnClickListener mailListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// A fresh database read for the uid only; the handlers update the field user instead.
			User user = currentUserDBHelper.getCurrentUser();
			int id = v.getId();
			UserBindingXMPPClient mailUserBinding = null;
			String mailStr = SystemUtil.isStrNull(mailEdit.getText());
			String mobileStr = null;
			BindingHandler callBackHandler;
			switch (id)
			{
				// A valid address sends request type 1 through a UserBindingHandler, whose reply
				// supplies the mail and code. The confirm bar opens and the button switches to
				// CANCEL_CONFIRM before handle is called, so the bar stays open even if sending
				// fails.
				case NO_BINDING:// binding
					if (mailStr.length() > 0)
					{
						if (SystemUtil.isEmail(mailStr))
						{
							UserBindingHandler ucallBackHandler = new UserBindingHandler(1);
							mailUserBinding = new UserBindingXMPPClient(user.getUid(), mailStr, mobileStr, null, 1,
									ucallBackHandler);
							confirmbar.setVisibility(View.VISIBLE);
							confirmEdit.setText("");
							mailButton.setId(CANCEL_CONFIRM);
							mailButton.setText(R.string.cancel_pingding_con);
						}
						else
						{
							Toast.makeText(AccountBindingActivity.this,
									getString(R.string.user_binding_message_input_mail), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(AccountBindingActivity.this,
								getString(R.string.user_binding_message_input_mail), Toast.LENGTH_LONG).show();
					}
					break;
				// Unbinding uses a BindingHandler with command 8, so the mail row is unlocked and
				// the stored mail cleared only after the server replies without error.
				case CANCEL_BINDING:// cancel binding
					callBackHandler = new BindingHandler(8);
					mailUserBinding = new UserBindingXMPPClient(user.getUid(), mailStr, mobileStr, null, 3,
							callBackHandler);
					break;

				// Returns early because no request is sent: the row is unlocked locally and any
				// received code stays in myCode.
				case CANCEL_CONFIRM: // cancel confirm
					confirmbar.setVisibility(View.GONE);
					cancelBinding(mailEdit, mailButton);
					return;

				default:
					break;
			}

			// Stays null when the input is rejected, so nothing is sent and no progress dialog is
			// opened in that case.
			if (mailUserBinding != null)
			{
				try
				{
					mailUserBinding.handle();
				}
				catch (Exception e)
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	OnClickListener mobileListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			User user = currentUserDBHelper.getCurrentUser();
			int id = v.getId();
			UserBindingXMPPClient mobileUserBinding = null;

			String mailStr = null;
			// Unlike the mail path there is no separate length check; isCellphone alone decides,
			// and a failure only shows a toast.
			String mobileStr = SystemUtil.isStrNull(mobileEdit.getText());
			UserBindingHandler ucallBackHandler;
			BindingHandler callBackHandler;

			switch (id)
			{
				case NO_BINDING: // binding
					if (SystemUtil.isCellphone(mobileStr))
					{
						ucallBackHandler = new UserBindingHandler(1);
						mobileUserBinding = new UserBindingXMPPClient(user.getUid(), mailStr, mobileStr, null, 1,
								ucallBackHandler);

						phoneFirmbar.setVisibility(View.VISIBLE);
						phoneFirmEdit.setText("");
						// Same order as the mail flow: the phone confirm bar and the
						// CANCEL_CONFIRM state are set before the request is sent.
						mobileButton.setId(CANCEL_CONFIRM);
						mobileButton.setText(R.string.cancel_pingding_con);
					}
					else
					{
						Toast.makeText(AccountBindingActivity.this,
								getString(R.string.user_binding_message_input_mobile), Toast.LENGTH_LONG).show();
					}
					break;
				case CANCEL_BINDING: // cancel binding
					// Command 7 makes the handler unlock the mobile row and store an empty mobile
					// number on success.
					callBackHandler = new BindingHandler(7);
					mobileUserBinding = new UserBindingXMPPClient(user.getUid(), mailStr, mobileStr, null, 3,
							callBackHandler);
					break;

				case CANCEL_CONFIRM: // cancel confirm
					phoneFirmbar.setVisibility(View.GONE);
					cancelBinding(mobileEdit, mobileButton);
					return;
				default:
					break;

			}

			// handle mobile binding
			if (mobileUserBinding != null)
			{
				try
				{
					mobileUserBinding.handle();
				}
				catch (Exception e)
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	OnClickListener phoneConfirmListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String confirm = SystemUtil.isStrNull(phoneFirmEdit.getText());
			// Compares against the same myCode used by the mail confirm, so the code from the
			// latest reply of either flow is the one accepted.
			if (!confirm.equals(myCode))
			{
				Toast.makeText(AccountBindingActivity.this.getApplicationContext(),
						getString(R.string.confrim_num_error_tips), Toast.LENGTH_LONG).show();
				phoneFirmEdit.setText("");
				return;
			}
			else
			{
				// Command 5 sends myMail, myMobile and the code, and on success the handler locks
				// the mobile row and saves the user.
				BindingHandler confCallBackHandler = new BindingHandler(5);
				UserBindingXMPPClient confMobileUserBinding = new UserBindingXMPPClient(
						currentUserDBHelper.getCurrentUid(), myMail, myMobile, myCode, 5, confCallBackHandler);
				try
				{
					confMobileUserBinding.handle();
				}
				catch (Exception e)
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT)
							.show();
				}
				confirmbar.setVisibility(View.GONE);
				phoneFirmbar.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Handles replies to bind requests. xmppCallback packs the packet's error flag, and any mail,
	 * mobile and code, into a Bundle and posts it. Because the handler is built inside a click
	 * listener, it is bound to the main thread's Looper, so handleMessage can touch views.
	 */
	class UserBindingHandler extends Handler implements XMPPCallbackInterface
	{
		private int command;

		public int getCommand()
		{
			return command;
		}

		public UserBindingHandler(int command)
		{
			super();
			// Lazily creates the shared dialog once, as cancelable and indeterminate, and
			// afterwards only reshows it if it was dismissed.
			if (proDialog == null)
			{
				proDialog = ProgressDialog.show(AccountBindingActivity.this, null,
						AccountBindingActivity.this.getString(R.string.please_later), true, true);
			} else if (!proDialog.isShowing()) {
				proDialog.show();
			}
			this.command = command;
		}

		public void handleMessage(Message msg)
		{
			if (proDialog != null)
			{
				proDialog.dismiss();
			}

			// Keys match those written in xmppCallback; a missing key reads as null, and a missing
			// "error" reads as false.
			String mail = msg.getData().getString("mail");
			String mobile = msg.getData().getString("mobile");
			String code = msg.getData().getString("code");
			boolean error = msg.getData().getBoolean("error");
			if (!error)
			{
				// A reply with both a value and a code stores them for the confirm step and
				// updates the in-memory user, but nothing is saved to the database until a check
				// command succeeds.
				if (mail != null && code != null)
				{
					myMail = mail;
					myCode = code;
					Toast.makeText(AccountBindingActivity.this, getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMail(mail);
				}
				if (mobile != null && code != null)
				{
					myMobile = mobile;
					myCode = code;
					Toast.makeText(AccountBindingActivity.this, getString(R.string.confrim_num_from_phone),
							Toast.LENGTH_LONG).show();
					user.setMobile(mobile);
				}

				// The bind requests build this handler with command 1, so only the value and code
				// branches above apply to them; the command branches below handle 5 to 8.
				if (command == 6)// check code(mail)
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mailEdit, mailButton);
					currentUserDBHelper.updateCurrentUser(user);
				}else if (command == 5) {// check code(phone)
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mobileEdit, mobileButton);
					currentUserDBHelper.updateCurrentUser(user);
				} else if (command == 7)// cancel mobile binding
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mobileEdit, mobileButton);
					user.setMobile("");
					currentUserDBHelper.updateCurrentUser(user);
				} else if (command == 8)// cancel mail binding
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mailEdit, mailButton);
					user.setMail("");
					currentUserDBHelper.updateCurrentUser(user);
				}
			}
			else
			{
				// On any error the phone confirm bar is hidden and the mobile button text reset,
				// while the mobile button's id is left unchanged.
				Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_set_fail),
						Toast.LENGTH_LONG).show();
				phoneFirmbar.setVisibility(View.GONE);
				mobileButton.setText(getString(R.string.user_binding_action_binding));
			}
		}

		@Override
		public void xmppCallback(Packet packet)
		{
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.setData(data);
			if (packet.getError() == null)
			{
				data.putBoolean("error", false);
			}
			else
			{
				data.putBoolean("error", true);
			}

			if (packet instanceof UserBindingPacket)
			{
				UserBindingPacket binding = (UserBindingPacket) packet;
				// A packet with a message puts only the message in the Bundle and skips the
				// binding fields; handleMessage never reads the "message" key.
				if (binding.getMessage() != null)
				{
					data.putString("message", binding.getMessage());
				}
				else
				{
					UserBinding userBinding = binding.getBinding();
					if (userBinding != null)
					{
						if (userBinding.getMail() != null)
							data.putString("mail", userBinding.getMail());
						if (userBinding.getMobile() != null)
							data.putString("mobile", userBinding.getMobile());
						if (userBinding.getCode() != null)
							data.putString("code", userBinding.getCode());
					}
				}
			}
			// Posts to this handler's own queue, moving the reply from the XMPP callback thread to
			// the thread the handler was created on.
			sendMessage(msg);
		}
	}

	/**
	 * Handles replies to check and unbind requests with the same dialog and Bundle handling as
	 * UserBindingHandler, but its xmppCallback posts only the error flag, so the outcome is
	 * decided by command alone.
	 */
	class BindingHandler extends Handler implements XMPPCallbackInterface
	{
		private int command;

		public int getCommand()
		{
			return command;
		}

		public BindingHandler(int command)
		{
			super();
			if (proDialog == null)
			{
				proDialog = ProgressDialog.show(AccountBindingActivity.this, null,
						AccountBindingActivity.this.getString(R.string.please_later), true, true);
			}
			else if (!proDialog.isShowing())
			{
				proDialog.show();
			}
			this.command = command;
		}

		public void handleMessage(Message msg)
		{
			if (proDialog != null)
			{
				proDialog.dismiss();
			}

			String mail = msg.getData().getString("mail");
			String mobile = msg.getData().getString("mobile");
			String code = msg.getData().getString("code");
			boolean error = msg.getData().getBoolean("error");
			// With only "error" in the Bundle, mail, mobile and code read as null, so success goes
			// straight to the command branch, for example command 8 unlocking the mail row and
			// saving an empty mail.
			if (!error)
			{
				if (mail != null && code != null)
				{
					myMail = mail;
					myCode = code;
					Toast.makeText(AccountBindingActivity.this, getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMail(mail);
				}
				if (mobile != null && code != null)
				{
					myMobile = mobile;
					myCode = code;
					Toast.makeText(AccountBindingActivity.this, getString(R.string.confrim_num_from_mail),
							Toast.LENGTH_LONG).show();
					user.setMobile(mobile);
				}

				if (command == 6)// check code
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mailEdit, mailButton);
					currentUserDBHelper.updateCurrentUser(user);
				}
				else if (command == 5)// check code
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_confirm_binding),
							Toast.LENGTH_LONG).show();
					hasBinding(mobileEdit, mobileButton);
					currentUserDBHelper.updateCurrentUser(user);
				}
				else if (command == 7)// cancel mobile binding
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mobileEdit, mobileButton);
					user.setMobile("");
					currentUserDBHelper.updateCurrentUser(user);
				}
				else if (command == 8)// cancel mail binding
				{
					Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_cancel_binding),
							Toast.LENGTH_LONG).show();
					cancelBinding(mailEdit, mailButton);
					user.setMail("");
					currentUserDBHelper.updateCurrentUser(user);
				}
			}
			else
			{
				// Failure leaves the rows and button ids as they were, so a row in CANCEL_BINDING
				// can be tried again.
				Toast.makeText(AccountBindingActivity.this, getString(R.string.user_binding_message_set_fail),
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * The packet's content is not read here, only whether getError is null.
		 */
		@Override
		public void xmppCallback(Packet packet)
		{
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.setData(data);
			if (packet.getError() == null)
			{
				data.putBoolean("error", false);
			}
			else
			{
				data.putBoolean("error", true);
			}

			sendMessage(msg);
		}
	}
}
