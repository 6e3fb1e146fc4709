/*
 * Builds a card application form from the showmsgString extra, where each element is a field and
 * its text is that field's title. The form is pre-filled from the earlier submission or from the
 * values saved for the current user. Submitting requires every field, turns the inputs back into
 * element form in showmessage, and sends it with ApplyVipXMPPClient. The server's answer reaches
 * ApplyVipHandler.xmppCallback, which hands it to handleMessage on the main thread. On success,
 * handleMessage saves the inputs, updates the local card tables, sets the DWConstantVariable flags
 * and finishes. fields, labels and inputs are parallel lists filled once by initForm.
 */
package com.prilaria.zkungfu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserVipApplyInfoDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.ApplyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 会员卡申请表：按会员卡的showmsg（每个元素一个填写项，元素名为字段，文字为标题）生成输入框，
 * 全部填写后用ApplyVipXMPPClient提交，填写的内容存在本地，下次申请时带出
 */
public class UserVipApplyActivity extends BaseActivity {

	ProgressDialog proDialog;
	LinearLayout formLayout;
	Button submitBtn;

	/**填写项的字段名、标题和输入框，顺序同showmsg*/
	ArrayList<String> fields = new ArrayList<String>();
	/**
	 * Shares its index with fields and inputs; initForm only appends, so it must run once per
	 * activity.
	 */
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<EditText> inputs = new ArrayList<EditText>();

	int vid;
	int mcid;
	int bandingVid;
	String vidString;
	String vname;
	String img;
	/**重新申请时原来的会员卡*/
	String uvid;
	boolean afresh;
	/**提交的填写内容，如<name>张三</name>*/
	String showmessage;

	UserVipApplyInfoDBHelper applyInfoDBHelper;
	MerchantVipDBHelper merchantVipDBHelper;
	MyVipDBHelper myVipDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_vip_apply);
		applyInfoDBHelper = new UserVipApplyInfoDBHelper(getApplicationContext(),
				DWConstants.VIPAPPLYINFO_DB, null, DWConstants.SQLLite_VERSION);
		merchantVipDBHelper = new MerchantVipDBHelper(getApplicationContext(),
				DWConstants.MERCHANT_VIP, null, DWConstants.SQLLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(getApplicationContext(),
				DWConstants.USER_VIP, null, DWConstants.SQLLite_VERSION);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// A missing bundle is replaced so the getters below return their defaults, 0 or null,
			// instead of failing.
			extras = new Bundle();
		}
		vid = extras.getInt("vid");
		vidString = SystemUtil.isStrNull(extras.getString("vidString"));
		vname = SystemUtil.isStrNull(extras.getString("vname"));
		mcid = extras.getInt("mcid");
		// 直接申请时绑定的就是这张卡
		bandingVid = extras.getInt("vidstringbanding", vid);
		img = SystemUtil.isStrNull(extras.getString("img"));
		uvid = SystemUtil.isStrNull(extras.getString("uvid"));
		afresh = "true".equals(extras.getString("afresh"));

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(afresh ? R.string.zkung_reapply : R.string.zkung_apply));
		((TextView) findViewById(R.id.apply_vname)).setText(vname);
		formLayout = (LinearLayout) findViewById(R.id.apply_form);
		submitBtn = (Button) findViewById(R.id.apply_submit);

		// 重新申请带出上次提交的内容，否则带出本地保存的内容
		Map<String, String> values = readForm(extras.getString("showmessage"));
		// Falls back to the locally saved values when the earlier submission yields no fields.
		if (values.isEmpty()) {
			values = applyInfoDBHelper.loadByUserInfo(currentUserDBHelper.getCurrentUserName());
		}
		initForm(SystemUtil.isStrNull(extras.getString("showmsgString")), values);

		proDialog = new ProgressDialog(this);
		proDialog.setTitle(getString(R.string.vip_apply_sending));
		proDialog.setMessage(getString(R.string.please_later));
		submitBtn.setOnClickListener(submitListener);
	}

	/**
	 * 每个填写项一个标题和一个输入框
	 */
	private void initForm(String showmsg, Map<String, String> values) {
		Map<String, String> form = new HashMap<String, String>();
		readForm(showmsg, fields, form);
		for (String field : fields) {
			// 没有标题时用字段名
			String text = SystemUtil.isNullJudge(form.get(field)) ? form.get(field) : field;
			TextView label = new TextView(this);
			label.setText(text);
			EditText input = new EditText(this);
			input.setSingleLine(true);
			input.setText(SystemUtil.isStrNull(values.get(field)));
			formLayout.addView(label);
			formLayout.addView(input);
			labels.add(text);
			inputs.add(input);
		}
	}

	private Map<String, String> readForm(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		readForm(xml, new ArrayList<String>(), map);
		return map;
	}

	/**
	 * 读出<字段>文字</字段>，字段名按顺序放入names；格式不对时读到哪里算哪里
	 */
	private void readForm(String xml, ArrayList<String> names, Map<String, String> map) {
		if (!SystemUtil.isNullJudge(xml)) {
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Wrapping in form lets a run of sibling elements parse as one document whose fields
			// sit at depth 2; "<name>Name</name><mobile>Mobile</mobile>" gives names [name,
			// mobile] and map {name=Name, mobile=Mobile}.
			parser.setInput(new StringReader("<form>" + xml + "</form>"));
			int depth = 0;
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					depth++;
					if (depth == 2) {
						name = parser.getName();
						names.add(name);
						// A repeated element is added to names again and its text starts over, so
						// the form shows that field twice.
						map.put(name, "");
					}
				} else if (event == XmlPullParser.TEXT && depth == 2 && name != null) {
					// Only text directly inside a field counts: the depth test skips text inside a
					// deeper element, and pieces split by one are joined after trimming.
					map.put(name, map.get(name) + parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					depth--;
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			StringBuilder xml = new StringBuilder();
			for (int i = 0; i < fields.size(); i++) {
				String value = SystemUtil.isStrNull(inputs.get(i).getText()).trim();
				// 每一项都要填
				if ("".equals(value)) {
					Toast.makeText(UserVipApplyActivity.this,
							getString(R.string.vip_apply_field_empty, labels.get(i)),
							Toast.LENGTH_SHORT).show();
					// Stops at the first empty field and focuses it; nothing is sent.
					inputs.get(i).requestFocus();
					return;
				}
				// Only the value is escaped; field names come from element names in showmsg and
				// are used as tags as they are.
				xml.append("<").append(fields.get(i)).append(">")
						.append(StringUtils.escapeForXML(value))
						.append("</").append(fields.get(i)).append(">");
			}
			showmessage = xml.toString();
			proDialog.show();
			// Stays disabled until the handler answers or handle fails, so one tap sends one
			// request.
			submitBtn.setEnabled(false);
			ApplyVipXMPPClient applyVipXMPPClient = new ApplyVipXMPPClient(vid,
					currentUserDBHelper.getCurrentUid(), vname, bandingVid, mcid,
					showmessage, new ApplyVipHandler(), afresh ? uvid : "");
			// A false return undoes the dialog and the button at once and shows a network error.
			if (!applyVipXMPPClient.handle(UserVipApplyActivity.this)) {
				Toast.makeText(UserVipApplyActivity.this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
				submitBtn.setEnabled(true);
			}
		}
	};

	/**
	 * 本地保存这次填写的内容
	 */
	private void saveApplyInfo() {
		WeakHashMap<String, String> values = new WeakHashMap<String, String>();
		String[] columns = { "name", "mobile", "telephone", "idcard", "address", "email",
				"zipcode", "professional", "age", "others", "sex", "birthday" };
		WeakHashMap<String, String> old = applyInfoDBHelper.loadByUserInfo(currentUserDBHelper.getCurrentUserName());
		Map<String, String> now = readForm(showmessage);
		// Merges over a fixed column list: a column in this form takes the submitted text and any
		// other keeps its stored value, so a form asking only for name and mobile leaves a saved
		// email as it was.
		for (String column : columns) {
			values.put(column, now.containsKey(column) ? now.get(column) : SystemUtil.isStrNull(old.get(column)));
		}
		String username = currentUserDBHelper.getCurrentUserName();
		if (applyInfoDBHelper.loadByName(username)) {
			applyInfoDBHelper.update(values, username);
		} else {
			applyInfoDBHelper.save(values, username);
		}
	}

	/**
	 * 申请结果：回复没有错误为成功，message为"uvid,vnumber"时卡已发放，没有卡号的要等商家审核
	 */
	class ApplyVipHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null && !isFinishing()) {
				proDialog.dismiss();
			}
			// "data" is true when the reply packet carried an error; the user may then submit
			// again.
			if (bundle.getBoolean("data")) {
				Toast.makeText(UserVipApplyActivity.this, getString(R.string.apply_fail),
						Toast.LENGTH_SHORT).show();
				submitBtn.setEnabled(true);
				return;
			}
			saveApplyInfo();
			String result = bundle.getString("uvid");
			// Example: "123,A001" gives s [123, A001], meaning an issued card; a result with no
			// comma, such as "123", gives s null, meaning the application is still pending.
			String[] s = SystemUtil.isNullJudge(result) && result.indexOf(",") != -1 ? result.split(",") : null;
			if (afresh) {
				myVipDBHelper.updateStatus(uvid, s != null ? DWConstants.REC_STATUS_A : "D");
			} else {
				merchantVipDBHelper.apply(vidString);
				if (s != null) {
					// 已发放的卡放入我的会员卡
					UserVip userVip = merchantVipDBHelper.stringAtoObjecta(merchantVipDBHelper.loadByimageSrc(img));
					// Copied into my cards only when the card found by img has a non-zero vid.
					if (userVip.getVid() != null && userVip.getVid() != 0) {
						userVip.setUvid(SystemUtil.isIntNull(s[0]));
						// "123,".split(",") drops the empty tail and gives one element, so vnumber
						// falls back to empty.
						userVip.setVnumber(s.length > 1 ? s[1] : "");
						userVip.setRecStatus(DWConstants.REC_STATUS_A);
						userVip.setShowmessage(showmessage);
						myVipDBHelper.saveVip(userVip, currentUserDBHelper.getCurrentUserName());
					}
				}
			}
			Toast.makeText(UserVipApplyActivity.this,
					getString(s != null ? R.string.vipApply_secussful : R.string.vipApply_secuss),
					Toast.LENGTH_SHORT).show();
			// 会员卡页面回来时显示已申请，首页和我的会员卡重新取数据
			DWConstantVariable.VipSucessButton = true;
			DWConstantVariable.ishave = true;
			DWConstantVariable.isFinish = true;
			finish();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Runs on whatever thread the XMPP client calls it from; sendMessage moves the result
			// to this handler, which was built on the main thread in submitListener, so the UI
			// work happens there.
			Message msg = new Message();
			Bundle data = new Bundle();
			if (packet instanceof AndroidIQPacket) {
				// Other packet types leave uvid unset, so handleMessage sees null and treats the
				// card as pending.
				data.putString("uvid", ((AndroidIQPacket) packet).getMessage());
			}
			data.putBoolean("data", packet.getError() != null);
			msg.setData(data);
			sendMessage(msg);
		}
	}
}
