/*
 * Binds a merchant VIP card to the current user: the user types a card number and a verification
 * code, and the activity sends a bind request over XMPP. onCreate stacks two inflated layouts,
 * opens the local database helpers, reads the intent extras and loads the Vip record that later
 * sets the button state and the local binding. The click listener checks both fields, shows a
 * progress dialog, disables the button and passes a UserBindCardHandler to UserBindVipXMPPClient.
 * The handler's xmppCallback packs the reply into a Message with a result code. handleMessage maps
 * that code to a toast, then either saves the card and finishes or re-enables the button.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.ThirdpartyVipDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.UserBindVipXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.VipBingListPacket;

import java.io.Serializable;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class VipBandingCardActivity extends Activity {

	MerchantVipDBHelper merchantVipDBHelper;
	MyVipDBHelper myVipDBHelper;
	ThirdpartyVipDBHelper thirdpartyVipDBHelper;
	CurrentUserDBHelper currentUserDBHelper;

	// 界面控件
	TextView title;
	private EditText bandingCardEditText;
	/**
	 * Loaded by loadUserVipInfo from the vid extra; its uvid decides the button state when the
	 * progress dialog is cancelled, and its vid is marked bound locally after success.
	 */
	private Vip vip;
	private EditText bandingCaptchaEditText;
	private Button vipbandingButton;

	/**
	 * Kept as a field so onClick can read the "uid" extra at submit time, not only during
	 * onCreate.
	 */
	private Bundle extras;
	// 这几个变量用来提取intent中的值
	String vid;
	/**
	 * Used as the lookup key into the merchant VIP table in onCreate.
	 */
	String img;
	String maoye;
	int mcid;
	int vway;
	int selected;
	UserVip userVip;

	private LayoutInflater listlayout;
	private LayoutInflater layoutinflate;
	/**
	 * Rebuilt on every check_input call, so messages from earlier attempts never carry over.
	 */
	private StringBuilder toash_input;
	/**
	 * Created once in onCreate; shown on submit and dismissed either when sending fails at once or
	 * when the reply reaches the handler.
	 */
	private ProgressDialog proDialog;
	private String bingmsgString;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		// The header and the form come from separate layouts, so a vertical container stacks the
		// header above the form.
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		/* 布局加载器 */
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		/* 标题栏 */
		View topHead = layoutinflate.inflate(R.layout.vip_header_top, null);
		/* 列表框 */
		View list = listlayout.inflate(R.layout.vipbandingcardlayout, null);

		myLayout.addView(topHead);
		myLayout.addView(list);
		setContentView(myLayout);

		merchantVipDBHelper = new MerchantVipDBHelper(
				getApplicationContext(), "merchantsVipDBHelper", null,
				DWConstants.SQLLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(getApplicationContext(),
				"uservipDBHelper", null, DWConstants.SQLLite_VERSION);

		thirdpartyVipDBHelper = new ThirdpartyVipDBHelper(
				getApplicationContext(), "thirdpartyVipDBHelper", null,
				DWConstants.SQLLite_VERSION);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);

		// Works for views in both inflated layouts because both are children of the content view
		// set above.
		title = (TextView) this.findViewById(R.id.vip_header_title);
		bandingCaptchaEditText = (EditText) this
				.findViewById(R.id.vipbandingCaptchaEditView);
		bandingCardEditText = (EditText) this
				.findViewById(R.id.vipbandingcardEditView);
		userVip = new UserVip();
		extras = this.getIntent().getExtras();
		/* 初始化 */
		if (extras != null) {
			vid = extras.getString("vidString");
			selected = extras.getInt("selected");
			vway = extras.getInt("vway");
			img = extras.getString("img");
			mcid = extras.getInt("mcid");
			maoye = extras.getString("maoye");
			title.setText(extras.getString("vname"));
		}

		// The row found by image source is converted and replaces the empty UserVip created just
		// above.
		WeakHashMap<String, Object> map = merchantVipDBHelper
				.loadByimageSrc(img);
		userVip = merchantVipDBHelper.stringAtoObjecta(map);

		bingmsgString = extras != null ? extras.getString("bingmsgString") : null;

		// When SystemUtil's check passes, the message from the extras becomes the code field's
		// hint; otherwise a fixed string resource is used.
		if (SystemUtil.isNullJudge(bingmsgString)) {
			bandingCaptchaEditText.setHint(bingmsgString);
		} else {
			bandingCaptchaEditText.setHint(R.string.vip_merchant);
		}

		// Must run before the cancel listener below can fire, because that listener reads vip.
		loadUserVipInfo(vid);

		vipbandingButton = (Button) this
				.findViewById(R.id.vipbandingButtion);
		vipbandingButton.setText(this
				.getString(R.string.add_bingding_vip));
		vipbandingButton.setOnClickListener(onClickListener);

		proDialog = new ProgressDialog(VipBandingCardActivity.this);
		proDialog.setTitle(R.string.vipApllyDowith);
		proDialog.setMessage(getString(R.string.please_later));
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A uvid of 0 re-enables the button with the add label; any other value keeps it
				// disabled with the second label.
				if (vip.getUvid().intValue() == 0) {
					vipbandingButton.setEnabled(true);
					vipbandingButton.setText(getString(R.string.add_bingding_vip));
				} else {
					vipbandingButton.setEnabled(false);
					vipbandingButton.setText(getString(R.string.add_bingding_vip_2));
				}

			}
		});

	}

	/* 提交绑卡申请 */
	View.OnClickListener onClickListener = new View.OnClickListener() {// 监听函数
		@Override
		public void onClick(View v) {
			// When a field is empty, check_input has already shown its own error dialog, so
			// nothing else happens here.
			if (check_input()) {
				Toast.makeText(VipBandingCardActivity.this,
						getString(R.string.vipApplyWaitBanding), Toast.LENGTH_SHORT);
				proDialog.show();
				vipbandingButton.setEnabled(false);
				// Created here on the UI thread, so the replies it receives are handled on that
				// thread and can touch views.
				VipBandingCardActivity.UserBindCardHandler callBackHandler = new VipBandingCardActivity.UserBindCardHandler();
				// Sends uid from the extras, the card text, the code text, vid and mcid, each
				// passed through SystemUtil's conversions.
				UserBindVipXMPPClient applyVipXMPPClient = new UserBindVipXMPPClient(
						SystemUtil.isIntNull(SystemUtil.isStrNull(extras
								.getInt("uid"))), SystemUtil
								.isStrNull(bandingCardEditText.getText()),
						SystemUtil.isStrNull(bandingCaptchaEditText.getText()),
						SystemUtil.isIntNull(SystemUtil.isStrNull(vid)),
						SystemUtil.isIntNull(SystemUtil.isStrNull(mcid)),
						callBackHandler);
				boolean result = applyVipXMPPClient.handle(context);
				// A false result undoes the submit state at once: the dialog is dismissed and the
				// button enabled again.
				if (!result) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.internet_error), Toast.LENGTH_SHORT)
							.show();
					if (proDialog != null) {
						proDialog.dismiss();
					}
					vipbandingButton.setEnabled(true);
				}
			}
		}
	};

	/* 查询Vip详细信息 */
	private void loadUserVipInfo(String vidString) {
		// Replaces the helper built in onCreate, calls stop on it, then reads the Vip whose id is
		// the given string.
		merchantVipDBHelper = new MerchantVipDBHelper(
				getApplicationContext(), "merchantsVipDBHelper", null,
				DWConstants.SQLLite_VERSION);
		merchantVipDBHelper.stop();
		vip = merchantVipDBHelper.loadVipByMcid(vidString);
	}

	/**
	 * 检测是不是有空白项
	 * 
	 * @return 没有空白项时为true
	 */
	private boolean check_input() {
		// Both fields are checked separately, so the message lists every missing one; with both
		// empty it has two lines, code then card, and the method returns false.
		toash_input = new StringBuilder();
		boolean apply_finaly = true;

		if (SystemUtil.isStrNull(bandingCaptchaEditText.getText()).length() < 1) {
			toash_input
					.append(getString(R.string.vipbandingInputCaptcha));
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (SystemUtil.isStrNull(bandingCardEditText.getText()).length() < 1) {
			toash_input.append(getString(R.string.vipbandingInputCard)
					.toString());
			toash_input.append("\n");
			apply_finaly = false;
		}
		if (!apply_finaly) {
			dialog_error(toash_input);
		}

		return apply_finaly;
	}
	
	
	/**
	 * Dialog form
	 * 
	 * @param toashInput 提示内容
	 */
	private void dialog_error(StringBuilder toashInput) {
		// Shows the collected messages with one button that only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				VipBandingCardActivity.this);
		builder.setMessage(toashInput);
		builder.setTitle(getString(R.string.vipInputInfoError)
				.toString());
		builder.setPositiveButton(getString(R.string.vipInputFix)
						.toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// ==============================Handler Start===================================
	class UserBindCardHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, so every result path below starts with it
			// closed.
			super.handleMessage(msg);

			if (proDialog != null) {
				proDialog.dismiss();
			}
			// Filled by xmppCallback: "resutl" holds "true" or the XMPP error code as text, and
			// "data" holds the reply packet.
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// A packet that reports failure is shown as a network error and the user may try
			// again.
			if (!iqPacket.isSucceed()) {
				vipbandingButton.setEnabled(true);
				Toast.makeText(VipBandingCardActivity.this,
						VipBandingCardActivity.this
								.getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (bundle.getString("resutl").equals("true")) {

					VipBingListPacket myVipListPacket = (VipBingListPacket) bundle
							.getSerializable("data");

					List<UserVip> vipList = myVipListPacket.getUserVipList();

					// Only the first entry of the returned list is saved, with status "A", under
					// the current user's name.
					if (vipList.size() > 0) {
						UserVip userVip = vipList.get(0);
						userVip.setRecStatus("A");
						myVipDBHelper.saveVip(userVip,
								currentUserDBHelper.getCurrentUserName());
					}
					// 绑定本地
					merchantVipDBHelper.bingding(vip.getVid() + "");

					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_secussful),
							Toast.LENGTH_LONG).show();

					// Shared static flags are set before the activity finishes.
					DWConstantVariable.ishave = true;
					vipbandingButton.setEnabled(false);
					DWConstantVariable.VipSucessButton = true;
					DWConstantVariable.isFinish = true;
					VipBandingCardActivity.this.finish();
				} else if (bundle.getString("resutl").equals("503")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_fail_for_have),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("407")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_fail_for_merchant),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("553")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.zkungfu_vip_bind_1),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("554")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.zkungfu_vip_bind_2),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("555")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.zkungfu_vip_bind_3),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("556")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.zkungfu_vip_bind_4),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else if (bundle.getString("resutl").equals("557")) {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.zkungfu_vip_bind_5),
							Toast.LENGTH_LONG).show();
					vipbandingButton.setEnabled(true);
				} else {
					Toast.makeText(VipBandingCardActivity.this,
							getString(R.string.bingding_fail), Toast.LENGTH_LONG)
							.show();
					vipbandingButton.setEnabled(true);
				}

			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			// Moves the packet into a Message so that handleMessage does the work on this
			// handler's thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			if (error == null) {
				data.putString("resutl", "true");
			} else {
				// The numeric code is turned into text, so 407 becomes "407" for the string
				// comparisons in handleMessage.
				data.putString("resutl", error.getCode() + "");
			}

			// The packet must implement Serializable, otherwise this cast throws
			// ClassCastException.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
	// ==============================Handler End===================================

}
