/*
 * Shows a swipeable gallery of merchant membership-card images and, for the card in focus, its
 * details, an apply button, a bind button and a share button. onCreate chooses the gallery rows
 * from one of several local SQLite tables according to the intent extras, sizes the adapter from
 * the screen's short side, records a view statistic over XMPP (or saves it locally), and builds
 * the layout. Each gallery selection runs loadUserVipInfo, which reads the card from a local table
 * or asks the server through VipInfoXMPPClient. VipInfoHandler saves the reply and then follows
 * the same display path as a local hit: xmlInfo loads a layout template, PullparsedXML turns its
 * modules into tab buttons or a single TrednsView, and vipInfo sets the button states. The fields
 * vip, userVip, file, tredns, moduleBtn and moduleDef are mutable state shared by these steps and
 * by the asynchronous callbacks.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.FriendRecommendDBHelper;
import com.prilaria.zkungfu.activity.db.helper.HotMerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantPromotionDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipBitDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MessageServiceDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.StatisticsDBHelper;
import com.prilaria.zkungfu.activity.handler.MerchantPromotionHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.TimerRefresh;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.ApplyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.StatisticsXMPPClient;
import com.prilaria.zkungfu.xmpp.VipInfoXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.VipInfoPacket;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class MerchantVIPImageActivity extends Activity {
	/**
	 * hImageIds is filled on the popular path and mImageIds on the other two paths. Whichever one
	 * is filled becomes the adapter's image list, indexed like mapList.
	 */
	String[] dImageIds, hImageIds, mImageIds, promotionImageURL;
	Context context;
	/**
	 * Index of the module button whose first attribute is the literal "活动". Tapping that button
	 * shows and reloads the promotion strip. It stays 0 when no module matches, so in that case
	 * the first button plays that role.
	 */
	int advId = 0;
	LinearLayout myLayout;
	Bundle extras;
	Drawable[] drawables;
	VipImageAdapter imageAdapter;
	VipImageView imgView;
	LinearLayout infoLayout;
	int mPosition;
	/**
	 * magtab is passed as a table-name argument to the DB helper loads. vid is the id of the card
	 * on screen and is rewritten on every gallery selection.
	 */
	String sortId, vipCid, tv, xmlPath, magtab = "uservipDBHelper", vid;
	String industryXml = "";
	String url, colloctionId, applyTrue, applyFalse, type;
	File file = null, userFile = null;
	/**
	 * isapply is set true before the apply flow and false before the bind flow. isGroup becomes
	 * true when the template's vip element has style "group", which means module tabs are shown
	 * instead of one combined view.
	 */
	Boolean isapply, isGroup = false;
	/**
	 * Module buttons keyed by module index. moduleDef flags the module the template marked as
	 * default. btnClick and showGroup both read these maps.
	 */
	Map<Integer, Button> moduleBtn = new WeakHashMap<Integer, Button>();
	Map<Integer, Boolean> moduleDef = new WeakHashMap<Integer, Boolean>();
	/**
	 * Copied from vip by addressInfo and handed to every TrednsView built afterwards, so
	 * addressInfo must run before xmlInfo or showGroup.
	 */
	Double latitude = 0.0, longitude = 0.0;
	String location = "", addressname = "";
	MyVipDBHelper myVipDBHelper;
	MerchantVipDBHelper merchantVipDBHelper;
	CurrentUserDBHelper currentUserDBHelper;
	StatisticsDBHelper statisticsDBHelper;
	HotMerchantVipDBHelper hotMerchantVipDHBelper;
	MerchantVipBitDBHelper merchantVipBitDBHelper;
	MessageServiceDBHelper messageServiceDBHelper;
	MerchantPromotionDBHelper promotionDBHelper;
	Boolean isMerchantVip = true;
	/**
	 * Gallery rows; a row's list index equals its gallery position, which is how loadUserVipInfo
	 * finds the tapped card. infoMapList holds the local rows for the current vid, and when it is
	 * non-empty VipInfoHandler deletes that vid before saving the fresh copy.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	ArrayList<WeakHashMap<String, Object>> infoMapList = new ArrayList<WeakHashMap<String, Object>>();
	Button vip_info_refresh, applyButton, bingdingButton, ishaveButton,
			vipshare;
	/**
	 * After the swap in onCreate these hold the screen's short side and long side, whatever the
	 * orientation.
	 */
	float screamWidth = 0.0f;
	float screamHeight = 0.0f;
	DigitalClock timeDialital;
	ProgressDialog proDialog, proDialog1, csproDialog, reshProDialog;
	Timer whellTimer;
	/**
	 * isMyVip is passed unchanged into each TrednsView. ispopular comes from the extras and
	 * selects the hot-list table as the gallery source.
	 */
	boolean isMyVip = false, ispopular;
	TrednsView tredns;
	String userinfo;
	String vipXml = "";
	TextView textName;
	/**
	 * Taken from the extras and forwarded to the DB loads and to the apply and bind screens.
	 */
	int vway;
	Vip vip;
	UserVip userVip;
	PromotionShow promotionshow;
	VipInfoXMPPClient vipInfoXMPPClient;
	LinearLayout vipInfoLayout, moduleLinearLayout;
	LinearLayout promotionLayout, linearLayout;
	LayoutInflater layoutinflate;
	private ArrayList<WeakHashMap<String, Object>> promotionMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Opens PartakeActivity to share the current card, passing the merchant name, card name, vid
	 * and image URL, with "type" fixed at "1" and "share" at "3". vipInfo attaches this listener
	 * only after vip has been loaded.
	 */
	View.OnClickListener shareonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), PartakeActivity.class);
			intent.putExtra("merchantName",vip.getMname());
			intent.putExtra("merchantinfo",vip.getVname());
			intent.putExtra("upid", vid);
			intent.putExtra("type", "1");
			intent.putExtra("share", "3");
			String http = SystemUtil.getImageSrc(vip.getImageSrc());
			intent.putExtra("url", http);
			startActivity(intent);

		}
	};
	/**
	 * Gallery position of the card on screen. It starts from the "position" extra, onCreate may
	 * move it to the row matching vid, each selection updates it, and it is forwarded to the apply
	 * and bind screens.
	 */
	int selected;
	OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
		// Shows a loading dialog, creating proDialog1 once and reusing it afterwards, then loads
		// the selected card. The dialog is dismissed by vipInfo, by VipInfoHandler, or by
		// requestData when the request cannot be sent.
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			selected = arg2;
			if (proDialog1 == null) {
				proDialog1 = ProgressDialog
						.show(
								MerchantVIPImageActivity.this,
								null,
								getString(R.string.data_loading),
								true, true);
			} else {
				if (!proDialog1.isShowing()) {
					proDialog1.show();
				} 
			}
			loadUserVipInfo(selected);
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	/** 添加绑定VIP卡的button **/
	View.OnClickListener bingingClickListener = new OnClickListener() {
		// Bind flow. A user counts as not logged in when the stored name or password is null or
		// the name equals the device id. In that case a login prompt is shown; otherwise
		// VipBandingCardActivity opens with the card's fields and the bind message stored for vid.
		public void onClick(View v) {
			TelephonyManager tm = (TelephonyManager) MerchantVIPImageActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission. The device id is compared with
			// the stored user name to detect an account that has not logged in.
			String userNumber = tm.getDeviceId();
			if (currentUserDBHelper.getCurrentUserName() == null
					|| currentUserDBHelper.getCurrentUserPwd() == null
					|| currentUserDBHelper.getCurrentUserName()
							.equals(userNumber)) {
				// Confirm opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and group
				// "merchantGroup"; any exception from that is only logged. Cancel just closes the
				// dialog.
				new AlertDialog.Builder(MerchantVIPImageActivity.this)
						.setMessage(getString(R.string.buy_vip_tips))
						.setTitle(getString(R.string.login_dialog_tips))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											Intent intent = new Intent();
											intent
													.setClass(
															MerchantVIPImageActivity.this,
															LoginActivity.class)
													.addFlags(
															Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("group",
													"merchantGroup");
											startActivity(intent);
										} catch (Exception e) {
											SystemUtil.Log(e);
										}
									}
								}).setNegativeButton(
								getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				isapply = false;
				String bingmsgString = merchantVipDBHelper.getBindingmsg(vid);
				Intent intent = new Intent();
				intent
						.setClass(MerchantVIPImageActivity.this,
								VipBandingCardActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bingmsgString", bingmsgString);
				// vid is sent twice: as the string "vidString" and as an int "vid" after passing
				// through the SystemUtil null helpers. The uid and mcid extras are converted the
				// same way.
				intent.putExtra("vidString", SystemUtil.convertString(vip
						.getVid()));
				intent.putExtra(
						"vid",
						SystemUtil.isIntNull(SystemUtil
								.isStringNull(vip.getVid())));
				intent.putExtra(
						"uid",
						SystemUtil.isIntNull(SystemUtil
								.isStringNull(currentUserDBHelper
										.getCurrentUid())));
				intent.putExtra("vname", SystemUtil.isStrNull(vip.getVname()));
				intent.putExtra("aid", SystemUtil.isStrNull(vip.getAid()));
				intent.putExtra("mcid", SystemUtil.isIntNull(SystemUtil
						.isStringNull(vip.getMcid())));
				intent.putExtra("selected", selected);
				// getImageSrc(...).toString() on the card's image source requires
				// vip.getImageSrc() to be non-null.
				intent.putExtra("img", SystemUtil.getImageSrc(vip
						.getImageSrc().toString()));
				intent.putExtra("vway", vway);
				startActivity(intent);
			}
		}
	};

	/**
	 * Apply flow, behind the same login check as the bind flow. If the card has a stored show
	 * message, the user fills in a form in UserVipApplyActivity. Otherwise the application is sent
	 * directly over XMPP and ApplyVipHandler handles the reply.
	 */
	View.OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			TelephonyManager tm = (TelephonyManager) MerchantVIPImageActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String userNumber = tm.getDeviceId();
			if (currentUserDBHelper.getCurrentUserName() == null
					|| currentUserDBHelper.getCurrentUserPwd() == null
					|| currentUserDBHelper.getCurrentUserName()
							.equals(userNumber)) {
				new AlertDialog.Builder(MerchantVIPImageActivity.this)
						.setMessage(getString(R.string.buy_vip_tips))
						.setTitle(getString(R.string.login_dialog_tips))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											Intent intent = new Intent();
											intent
													.setClass(
															MerchantVIPImageActivity.this,
															LoginActivity.class)
													.addFlags(
															Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("group",
													"merchantGroup");
											startActivity(intent);
										} catch (Exception e) {
											SystemUtil.Log(e);
										}
									}
								}).setNegativeButton(
								getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				isapply = true;
				String showmsgString = merchantVipDBHelper.getShowmsg(vid);
				// A non-empty show message means this card needs an application form. An empty one
				// takes the direct path below; a null one throws here.
				if (showmsgString.length() != 0) {
					Intent intent = new Intent();
					intent
							.setClass(MerchantVIPImageActivity.this,
									UserVipApplyActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("showmsgString", showmsgString);
					intent.putExtra("vidString", SystemUtil
							.convertString(vip.getVid()));
					intent.putExtra(
							"vid",
							SystemUtil.isIntNull(SystemUtil.isStringNull(vip
									.getVid())));
					intent.putExtra(
							"uid",
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(currentUserDBHelper
											.getCurrentUid())));
					intent.putExtra("vname", SystemUtil.isStrNull(vip.getVname()));
					intent.putExtra("aid", SystemUtil.isStrNull(vip.getAid()));
					intent.putExtra("mcid",
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(vip.getMcid())));
					intent.putExtra("selected", selected);
					intent.putExtra("vway", vway);
					// The gallery position goes out under both "selected" and "position", and
					// "vidstringbanding" repeats the int form of vid.
					intent.putExtra("position", selected);
					intent.putExtra("vidstringbanding", SystemUtil
							.isIntNull(SystemUtil.isStringNull(vip.getVid())));
					intent.putExtra("img", SystemUtil.getImageSrc(vip
							.getImageSrc().toString()));
					startActivity(intent);
				} else {
					// userVip is rebuilt from the locally stored row that matches this image, so
					// ApplyVipHandler can save it to the my-cards table on success. The apply
					// button is disabled until a reply or a send failure, which prevents repeat
					// submissions.
					WeakHashMap<String, Object> item = merchantVipDBHelper
							.loadByimageSrc(SystemUtil.getImageSrc(vip
									.getImageSrc()));
					userVip = merchantVipDBHelper.stringAtoObjecta(item);
					proDialog.show();
					applyButton.setEnabled(false);
					XMPPCallbackInterface callback = new ApplyVipHandler();
					// Constructor arguments, in order: vid, the current uid, vname, vid again,
					// mcid, an empty string, the callback, and another empty string.
					ApplyVipXMPPClient applyVipXMPPClient = new ApplyVipXMPPClient(
							SystemUtil.isIntNull(SystemUtil.isStringNull(vip
									.getVid())),
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(currentUserDBHelper
											.getCurrentUid())), SystemUtil
									.isStrNull(vip.getVname()),
							SystemUtil.isIntNull(SystemUtil
									.isStringNull(vip.getVid())),
							SystemUtil.isIntNull(SystemUtil.isStringNull(vip
									.getMcid())), "", callback, "");
					// handle returning false means the request was not sent. The dialog is closed
					// and the button re-enabled so the user can try again.
					if (!applyVipXMPPClient.handle(context)) {
						Toast.makeText(MerchantVIPImageActivity.this,
								getString(R.string.internet_error),
								Toast.LENGTH_SHORT).show();
						if (proDialog != null) {
							proDialog.dismiss();
						}
						applyButton.setEnabled(true);
					}
				}
			}
		}
	};
	/**
	 * Receives the message MerchantPromotionHandler sends after its promotion fetch. It reloads
	 * the stored promotions for the current merchant's mcid and shows the strip only when
	 * setPromotionList reports more than zero items.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			promotionMapList.clear();
			try {
				promotionDBHelper.loadAll(promotionMapList, SystemUtil
						.isStrNull(vip.getMcid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int count = promotionshow.setPromotionList(promotionMapList);
			if (count > 0) {
				promotionshow.setPromotionvisibla(View.VISIBLE);
			} else {
				promotionshow.setPromotionvisibla(View.GONE);
			}
		}
	};

	/**
	 * Wires up the DB helpers, picks the gallery source from the extras (hot table by collection
	 * id when popular, the friend-recommend table when "type" is set, merchant tables otherwise),
	 * logs the view, and builds the views. The "vid" extra must hold an integer string, because
	 * Integer.parseInt below throws on null or non-numeric input.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		VMRuntime.getRuntime().setMinimumHeapSize(1024 * 1024 * 10); // 最小堆内存设为10m
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		tredns = new TrednsView(context);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null,
				DWConstants.SQLLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(getApplicationContext(),
				"uservipDBHelper", null, DWConstants.SQLLite_VERSION);
		merchantVipDBHelper = new MerchantVipDBHelper(getApplicationContext(),
				"merchantsVipDBHelper", null,
				DWConstants.SQLLite_VERSION);
		statisticsDBHelper = new StatisticsDBHelper(getApplicationContext(),
				"statisticsDBHelper", null,
				DWConstants.SQLLite_VERSION);
		hotMerchantVipDHBelper = new HotMerchantVipDBHelper(
				getApplicationContext(),
				"hotMerchantVipDBHelper", null,
				DWConstants.SQLLite_VERSION);
		merchantVipBitDBHelper = new MerchantVipBitDBHelper(
				getApplicationContext(),
				"merchantVipBitDBHelper", null,
				DWConstants.SQLLite_VERSION);
		promotionDBHelper = new MerchantPromotionDBHelper(this,
				"merchantpromotionDBHelper", null,
				DWConstants.SQLLite_VERSION);
		// When TimerRefresh says the promotion refresh is due, promotionDBHelper.delete("0") is
		// called before any promotion rows are read.
		if (TimerRefresh.refresh(this, "promotion")) {
			promotionDBHelper.delete("0");
		}

		// With no extras, no gallery source or adapter is set up.
		extras = this.getIntent().getExtras();
		if (extras != null) {
			merchantVipDBHelper.stop();
			vid = extras.getString("vid");
			selected = extras.getInt("position");
			vway = extras.getInt("vway");
			ispopular = extras.getBoolean("ispopular");
			xmlPath = extras.getString("xmlpath");
			type = extras.getString("type");
			if (ispopular) {
				colloctionId = extras.getString("colloctionId");
				url = extras.getString("url");
				{
					mapList.clear();
					hotMerchantVipDHBelper.loadAll(mapList, colloctionId);
					hImageIds = new String[mapList.size()];
					for (int i = 0; i < mapList.size(); i++) {
						hImageIds[i] = SystemUtil.isStrNull(mapList.get(i)
								.get("imageSrc"));
					}
					// The sides are swapped so screamWidth is always the shorter one. For example,
					// landscape 800x480 gives width 480, so each adapter image is
					// (int)(480/1.1)=436 by (int)(480/1.705)=281.
					screamWidth = this.getWindowManager().getDefaultDisplay()
							.getWidth();
					screamHeight = this.getWindowManager().getDefaultDisplay()
							.getHeight();
					if (screamWidth > screamHeight) {
						screamWidth = this.getWindowManager()
								.getDefaultDisplay().getHeight();
						screamHeight = this.getWindowManager()
								.getDefaultDisplay().getWidth();
					}
					imageAdapter = new VipImageAdapter(this, hImageIds,
							currentUserDBHelper.getCurrentUserName(),
							(int) (screamWidth / 1.1),
							(int) (screamWidth / 1.705));
					drawables = new Drawable[mapList.size()];
				}
			} else {
				if (type != null) {
					FriendRecommendDBHelper friendRecommendDBHelper = new FriendRecommendDBHelper(
							getApplicationContext(),
							"friendrecommendDBHelper",
							null, DWConstants.SQLLite_VERSION);
					// Friend rows carry the card id under "oid". With more than one row, selected
					// moves to the row matching vid. With one row, or with no match, the
					// "position" extra stays in effect.
					friendRecommendDBHelper.loadVid(mapList, type);
					if (mapList.size() > 1) {
						for (int j = 0; j < mapList.size(); j++) {
							if (vid
									.equals(SystemUtil.isStrNull(mapList.get(j)
											.get("oid")))) {
								selected = j;
								break;
							}
						}
					}
					mImageIds = new String[mapList.size()];
					for (int i = 0; i < mapList.size(); i++) {
						mImageIds[i] = SystemUtil.isStrNull(mapList.get(i)
								.get("imageSrc"));
					}
					screamWidth = this.getWindowManager().getDefaultDisplay()
							.getWidth();
					screamHeight = this.getWindowManager().getDefaultDisplay()
							.getHeight();
					if (screamWidth > screamHeight) {
						screamWidth = this.getWindowManager()
								.getDefaultDisplay().getHeight();
						screamHeight = this.getWindowManager()
								.getDefaultDisplay().getWidth();
					}
					imageAdapter = new VipImageAdapter(this, mImageIds,
							currentUserDBHelper.getCurrentUserName(),
							(int) (screamWidth / 1.1),
							(int) (screamWidth / 1.705));
					drawables = new Drawable[mapList.size()];
				} else {
					sortId = extras.getString("sortItem");
					vipCid = extras.getString("cid");
					tv = extras.getString("tv");
					mapList.clear();
					// The bindable cards list (VipBandingActivity) shows its own table: the
					// gallery holds its rows and starts at the tapped card's vid. Otherwise sort
					// item "0" filters by cid and tv, and any other sort item is passed to
					// loadAllDate.
					if ("VipBandingActivity".equals(extras.getString("whichVip"))) {
						merchantVipDBHelper.loadAllDate(mapList, vway, magtab,
								null, currentUserDBHelper.getCurrentUserName());
						// vid must be non-null here. If no row matches, selected keeps the
						// "position" extra.
						for (int j = 0; j < mapList.size(); j++) {
							if (vid.equals(SystemUtil.isStrNull(mapList.get(j).get("vid")))) {
								selected = j;
								break;
							}
						}
					} else if ("0".equals(sortId)) {
						merchantVipBitDBHelper.loadAll(mapList, vipCid, magtab,
								currentUserDBHelper.getCurrentUserName(), tv);
					} else {
						merchantVipBitDBHelper.loadAllDate(mapList, magtab,
								sortId, currentUserDBHelper.getCurrentUserName());
					}
					// Merchant rows keep the image under "img" rather than "imageSrc", and it is
					// read with toString(), so each row needs a non-null value there.
					mImageIds = new String[mapList.size()];
					for (int i = 0; i < mapList.size(); i++) {
						mImageIds[i] = mapList.get(i).get("img").toString();
					}
					screamWidth = this.getWindowManager().getDefaultDisplay()
							.getWidth();
					screamHeight = this.getWindowManager().getDefaultDisplay()
							.getHeight();
					if (screamWidth > screamHeight) {
						screamWidth = this.getWindowManager()
								.getDefaultDisplay().getHeight();
						screamHeight = this.getWindowManager()
								.getDefaultDisplay().getWidth();
					}
					imageAdapter = new VipImageAdapter(this, mImageIds,
							currentUserDBHelper.getCurrentUserName(),
							(int) (screamWidth / 1.1),
							(int) (screamWidth / 1.705));
					drawables = new Drawable[mapList.size()];
				}
			}
		}
		// Sends a view record built by getUserStats(uid, vid, 2, "1") together with the current
		// date. If handle returns false, the same record is saved in statisticsDBHelper instead.
		StatisticsHandler statHandler = new StatisticsHandler();
		StatisticsXMPPClient statXMPPClient = new StatisticsXMPPClient(
				SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),
						Integer.parseInt(vid), 2, "1"), SystemUtil
						.getDateString(new Date()), statHandler);
		if (!statXMPPClient.handle(context)) {
			statisticsDBHelper.save(SystemUtil.getUserStats(currentUserDBHelper
					.getCurrentUid(), Integer.parseInt(vid), 2, "1"),
					SystemUtil.getDateString(new Date()));
		}
		// title must run first: it sets the content view that setSmallVipView searches with
		// findViewById.
		title();
		setSmallVipView();
	}

	@Override
	protected void onStart() {
		// A fresh apply-progress dialog is built on each start. Cancelling it re-reads the
		// my-cards table: if the card is still not owned, apply and bind come back enabled with
		// their default labels; if it is owned, only the disabled "ishave" button remains.
		proDialog = new ProgressDialog(this);
		proDialog.setTitle(R.string.vipApllyDowith);
		proDialog.setMessage(getString(R.string.please_later));
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				boolean hasNoVip = myVipDBHelper.hasNoVipOfVid(vid,
						currentUserDBHelper.getCurrentUserName());
				if (hasNoVip) {
					applyButton.setEnabled(true);
					applyButton.setText(getString(R.string.apply));
					bingdingButton.setEnabled(true);
					bingdingButton
							.setText(getString(R.string.add_bingding_vip));
				} else {
					ishaveButton.setEnabled(false);
					ishaveButton.setVisibility(View.VISIBLE);
					bingdingButton.setVisibility(View.GONE);
					applyButton.setVisibility(View.GONE);
				}
			}
		});
		super.onStart();
	}

	/**
	 * Wraps the inflated merchant_vip_gallery layout in a vertical LinearLayout (orientation 1)
	 * and looks up the info and module containers that the later steps fill.
	 */
	void title() {
		myLayout = new LinearLayout(this);
		myLayout.setOrientation(1);
		layoutinflate = this.getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.merchant_vip_gallery,
				null);
		myLayout.addView(topHead);
		setContentView(myLayout);
		infoLayout = (LinearLayout) findViewById(R.id.vip_info_layout);
		moduleLinearLayout = (LinearLayout) findViewById(R.id.merchant_module_layout);
		vipInfoLayout = new LinearLayout(this);
		vipInfoLayout.setOrientation(1);
	}

	/**
	 * Chooses the template: xmlPath when isNullJudge accepts it, otherwise an industry template
	 * named after userVip's cid (cid 12 gives vip_12.xml; a null or zero cid gives vip_1.xml).
	 * setXmlForVIP returns a File, possibly null, and may also post to mHandler. A message with
	 * what 0 re-parses the file field, and every message ends in showGroup.
	 */
	void xmlInfo() {
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					if (file != null) {
						moduleLinearLayout.removeAllViews();
						tredns.removeAllViews();
						try {
							parsedXmlContent(file, "", "");
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
					}
				}
				showGroup();
				super.handleMessage(msg);
			}
		};

		try {
			if (SystemUtil.isNullJudge(xmlPath)) {
				file = SetUrlXmlUtil.setXmlForVIP(context, xmlPath, mHandler,
						"");
			} else {
				// On this branch userVip must be non-null; otherwise the exception lands in the
				// catch below.
				if (SystemUtil.isNullJudge(userVip.getCid())
						&& userVip.getCid().intValue() != 0) {
					industryXml = "http://config.example/image/config/vip_"
							+ SystemUtil.convertString(userVip.getCid()).trim()
							+ ".xml";
				} else {
					industryXml = "http://config.example/image/config/vip_1.xml";
				}
				file = SetUrlXmlUtil.setXmlForVIP(context, industryXml, mHandler,
						"");
			}
			if (file != null) {
				moduleLinearLayout.removeAllViews();
				tredns.removeAllViews();
				this.parsedXmlContent(file, "", "");
			}
		} catch (Exception e) {
			// When parsing fails after a file was obtained, a toast asks the user to refresh and
			// the file is deleted. Errors are always logged.
			if (file != null) {
				Toast.makeText(this, "模板加载失败，请刷新重试。", Toast.LENGTH_SHORT).show();
				file.delete();
			}
			SystemUtil.Log(e);
		}
	}

	/**
	 * DOM-based reading of the template. The style attribute name on the first vip element is
	 * matched case-insensitively. In group style, each element child gets a button keyed by its
	 * child-node index, and text nodes count too: "\n<module/>\n<module/>" gives keys 1 and 3. Any
	 * other style builds a single TrednsView from the child-node count.
	 */
	public void parsedXML(File xml) throws Exception {
		String style = "";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(xml);
		NodeList nls = doc.getElementsByTagName("vip");
		Node vip = nls.item(0);
		NamedNodeMap attributes = vip.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node vipattr = attributes.item(i);
			if ("style".equals(vipattr.getNodeName().toLowerCase())) {
				style = vipattr.getNodeValue();
			}
		}
		NodeList childNodes = vip.getChildNodes();
		if ("group".equals(style)) {
			isGroup = true;
			String title = "";
			if (childNodes.getLength() > 0) {
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					if (childNode instanceof Element) {
						Button btn = new Button(this);
						moduleBtn.put(j, btn);
						moduleDef.put(j, false);
						btnClick(j);
						NamedNodeMap moduleAttributes = childNode
								.getAttributes();
						for (int i = 0; i < moduleAttributes.getLength(); i++) {
							Node moduleAttr = moduleAttributes.item(i);
							if ("title".equals(moduleAttr.getNodeName()
									.toLowerCase())) {
								// title is not reset between modules, so a module without a title
								// attribute reuses the previous module's label.
								title = moduleAttr.getNodeValue();
							} else if ("default".equals(moduleAttr
									.getNodeName().toLowerCase())) {
								if ("true".equals(moduleAttr.getNodeValue()
										.toLowerCase())) {
									moduleDef.put(j, true);
									moduleBtn.get(j).setBackgroundResource(
											R.drawable.btn1);
								}
							}
						}
						LinearLayout.LayoutParams advlayout = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						advlayout.height = 50; // 当前控件高度
						advlayout.weight = 0.25f; // 权重
						moduleBtn.get(j).setTextSize(13);
						moduleBtn.get(j).setText(title);
						moduleBtn.get(j).setId(j);
						moduleBtn.get(j).setSingleLine(true);
						moduleBtn.get(j).setBackgroundResource(R.drawable.btn);
						moduleLinearLayout.addView(moduleBtn.get(j), advlayout);
					}
				}
			} else {
				return;
			}
		} else {
			isGroup = false;
			tredns.removeAllViews();
			tredns = new TrednsView(context, userVip, file, isMyVip, latitude,
					longitude, location, addressname, isGroup,
					childNodes.getLength(), vipXml, isMerchantVip);
			tredns.setOrientation(1);
			infoLayout.addView(tredns);
		}
	}

	/**
	 * Reloads the promotions for the current merchant, but only when vip is set. An empty list
	 * hides the strip; otherwise it is visible only when setPromotionList accepts more than zero
	 * items.
	 */
	public void isAdv() {
		promotionMapList.clear();
		if (vip != null) {
			try {
				promotionDBHelper.loadAll(promotionMapList, SystemUtil
						.isStrNull(vip.getMcid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (promotionMapList.size() == 0) {
			promotionshow.setPromotionvisibla(View.GONE);
		} else {
			int PbitCount = promotionshow.setPromotionList(promotionMapList);
			if (PbitCount > 0) {
				promotionshow.setPromotionvisibla(View.VISIBLE);
			} else {
				promotionshow.setPromotionvisibla(View.GONE);
			}
		}
	}

	/**
	 * Streams the template with a pull parser. isGroup starts true and is reset at the vip tag
	 * from its style attribute; a missing style throws, and parsedXmlContent catches that. In
	 * group style, each module tag becomes a button numbered 0, 1, 2 in document order. Otherwise
	 * modules are only counted, and that count sizes one combined TrednsView.
	 */
	public void PullparsedXML(File xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		InputStream is = new FileInputStream(xml);
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();// 触发第一个事件
		int i = 0;
		isGroup = true;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("vip".equals(parser.getName())) {
					if (parser.getAttributeValue("", "style").equals("group")) {
						isGroup = true;
					} else {
						isGroup = false;
					}
				}
				if (isGroup) {
					if ("module".equals(parser.getName())) {
						Button btn = new Button(this);
						// Height comes from the btn_hight dimension resource and is used both for
						// the button and for its layout params.
						int hight = (int) getResources().getDimension(
								R.dimen.btn_hight);
						btn.setHeight(hight);
						btn.setPadding(3, 3, 3, 3);
						btn.setTextSize(12);
						moduleBtn.put(i, btn);
						if (parser.getAttributeValue("", "default") != null
								&& "true".equals(parser.getAttributeValue("",
										"default").toLowerCase())) {
							moduleDef.put(i, true);
							moduleBtn.get(i).setBackgroundResource(
									R.drawable.btn1);
						} else {
							moduleDef.put(i, false);
							moduleBtn.get(i).setBackgroundResource(
									R.drawable.btn);
						}
						// Attribute index 0 supplies the label and is compared against the
						// literal, so the label must be the first attribute of each module tag.
						if ("活动".equals(parser.getAttributeValue(0))) {
							advId = i;
						}
						btnClick(i);
						LinearLayout.LayoutParams advlayout = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						advlayout.height = hight; // 当前控件高度
						advlayout.weight = 0.25f; // 权重
						moduleBtn.get(i).setTextSize(13);
						moduleBtn.get(i).setText(parser.getAttributeValue(0));
						moduleBtn.get(i).setId(i);
						moduleBtn.get(i).setSingleLine(true);
						moduleBtn.get(i).setBackgroundResource(R.drawable.btn);
						moduleLinearLayout.addView(moduleBtn.get(i), advlayout);
						i++;
					} else {
						// This break leaves only the switch. parser.next() below still runs, so
						// non-module tags are skipped rather than ending the loop.
						break;
					}
				} else {
					if ("module".equals(parser.getName())) {
						i++;
						break;
					}
					break;
				}
			}
			event = parser.next();// 开始下一个事件，返回事件处理末尾
		}

		// In group style the module buttons were added during the loop, and showGroup later picks
		// the tab to display.
		if (!isGroup) {
			isGroup = false;
			tredns.removeAllViews();
			tredns = new TrednsView(context, userVip, file, isMyVip, latitude,
					longitude, location, addressname, isGroup, i, vipXml,
					isMerchantVip);
			tredns.setOrientation(1);
			infoLayout.addView(tredns);
		}
	}

	/**
	 * Tries the given file. On any failure it logs the error, replaces the file field with the
	 * default template and parses that; a second failure is thrown to the caller. Returns true
	 * only when the first file parsed.
	 */
	public boolean parsedXmlContent(File xml, String path, String localPath)
			throws Exception {
		boolean isDefault = false;
		try {
			PullparsedXML(xml);
			isDefault = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			file = SetUrlXmlUtil.setDefaultXml(context, "");
			PullparsedXML(file);
		}
		return isDefault;
	}

	/**
	 * Binds the tab at index id. A tap highlights that button with btn1 and resets every other
	 * button to btn, then builds a new TrednsView for this module. The promotion strip is shown
	 * and refreshed only when id equals advId.
	 */
	public void btnClick(final int id) {
		moduleBtn.get(id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Set<Integer> set = moduleBtn.keySet();
				Iterator<Integer> it = set.iterator();
				int i = 0;
				while (it.hasNext()) {
					i = (Integer) it.next();
					if (i == id) {
						moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
					} else {
						moduleBtn.get(i)
								.setBackgroundResource(R.drawable.btn);
					}
				}
				try {
					tredns.removeAllViews();
					tredns = new TrednsView(context, userVip, file, moduleBtn
							.get(id).getId(), isMyVip, latitude, longitude,
							location, addressname, vipXml, isMerchantVip);
					tredns.setOrientation(1);
					if (id == advId) {
						promotionshow.setPromotionvisibla(View.VISIBLE);
						isAdv();
					} else {
						promotionshow.setPromotionvisibla(View.GONE);
					}
					infoLayout.addView(tredns);
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		});
	}

	/**
	 * Shown when the server reports that the card info request failed. Its only button finishes
	 * the activity.
	 */
	private void nolotteryAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.user_setting_discount_alert));
		builder.setMessage(getString(R.string.intentcs));
		builder.setNegativeButton(
				getString(R.string.common_dialog_confirm).toString(),
				new DialogInterface.OnClickListener() {// 退出按键响应
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * When the shared static VipSucessButton flag is set, the card was obtained on another screen.
	 * The apply and bind buttons give way to "ishave", the helper is recreated, and the flag is
	 * cleared so this happens once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (DWConstantVariable.VipSucessButton) {
			ishaveButton.setEnabled(false);
			ishaveButton.setVisibility(View.VISIBLE);
			bingdingButton.setVisibility(View.GONE);
			applyButton.setVisibility(View.GONE);
			merchantVipDBHelper = new MerchantVipDBHelper(
					getApplicationContext(),
					"merchantsVipDBHelper", null,
					DWConstants.SQLLite_VERSION);
			DWConstantVariable.VipSucessButton = false;
		}
	}

	/**
	 * Created on the main thread in the apply listener, so xmppCallback, whichever thread calls
	 * it, hands the result over with sendMessage and all view changes run in handleMessage.
	 */
	class ApplyVipHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// "data" false means the reply had no error. The card is marked applied, and a uvid of
			// the form "345,A0012" sets uvid 345, number "A0012" and status "A" before userVip
			// goes to the my-cards table. A uvid without a comma just shows the other success
			// toast.
			if (!bundle.getBoolean("data")) {
				merchantVipDBHelper.apply("" + vip.getVid());
				String uvid = bundle.getString("uvid");
				if (SystemUtil.isNullJudge(uvid) && -1 != uvid.indexOf(",")) {
					String[] s = getUvid(uvid);
					userVip.setUvid(Integer.parseInt(s[0]));
					userVip.setRecStatus("A");
					userVip.setVnumber(s[1]);
					myVipDBHelper.saveVip(userVip,
							currentUserDBHelper.getCurrentUserName());
					vip.setUvid(1);
					Toast.makeText(
							MerchantVIPImageActivity.this,
							getString(R.string.vipApply_secussful),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MerchantVIPImageActivity.this,
							getString(R.string.vipApply_secuss),
							Toast.LENGTH_SHORT).show();
				}
				ishaveButton.setEnabled(false);
				ishaveButton.setVisibility(View.VISIBLE);
				bingdingButton.setVisibility(View.GONE);
				applyButton.setVisibility(View.GONE);
				// Sets the shared ishave flag, and sets isFinish as well when the card's vid
				// equals ZKUNGFUID.
				DWConstantVariable.ishave = true;
				if (DWConstantVariable.ZKUNGFUID.equals(userVip.getVid())) {
					DWConstantVariable.isFinish = true;
				}
			} else {
				Toast.makeText(MerchantVIPImageActivity.this,
						getString(R.string.apply_fail), Toast.LENGTH_SHORT)
						.show();
				applyButton.setEnabled(true);
				bingdingButton.setEnabled(true);
			}
		}

		/**
		 * uvid is taken from the IQ message only for AndroidIQPacket replies. Whether the packet
		 * carries an error decides the "data" flag that handleMessage reads.
		 */
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			if (packet instanceof AndroidIQPacket) {
				AndroidIQPacket iq = (AndroidIQPacket) packet;
				String uvid = iq.getMessage();
				data.putString("uvid", uvid);
			}
			XMPPError error = packet.getError();
			if (error == null) {
				data.putBoolean("data", false);
			} else {
				data.putBoolean("data", true);
			}
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/**
	 * The packet travels whole through a Serializable bundle entry. It is first read as
	 * AndroidIQPacket to check isSucceed; on success the same object is cast to VipInfoPacket, so
	 * a successful reply must be of that type. The card is then stored, userVip is rebuilt, the
	 * template and buttons are refreshed, and a promotion fetch starts.
	 */
	class VipInfoHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (reshProDialog != null) {
				reshProDialog.dismiss();
			}
			if (proDialog1 != null) {
				proDialog1.dismiss();
			}
			if (!(iqPacket.isSucceed())) {
				nolotteryAlertDialog();
			} else {
				VipInfoPacket vipInfoPacket = (VipInfoPacket) bundle
						.getSerializable("data");
				vip = vipInfoPacket.getVip();

				// Rows loaded for this vid by loadUserVipInfo are deleted before saving, so the
				// table ends with the server's copy. When type is set, the card is also saved to
				// the bit table.
				if (infoMapList.size() > 0) {
					merchantVipDBHelper.deleteVid(vid);
				}
				if (vip != null) {
					merchantVipDBHelper.save(vip, "");
					if (type != null) {
						MerchantVipBitDBHelper merchantVipBitDBHelper = new MerchantVipBitDBHelper(
								context, "merchantVipBitDBHelper",
								null, DWConstants.SQLLite_VERSION);
						merchantVipBitDBHelper.save(vip);
					}
					WeakHashMap<String, Object> item = merchantVipDBHelper
							.loadByimageSrc(SystemUtil.getImageSrc(vip
									.getImageSrc()));
					userVip = merchantVipDBHelper.stringAtoObjecta(item);
					try {
						xmlPath = SystemUtil.getImageSrc(vip.getXmlPath());
						addressInfo(vip);
						xmlInfo();
					} catch (Exception e) {
						SystemUtil.Log(e);
					}
					if (isGroup) {
						showGroup();
					}
					vipInfo(vip);
					// MerchantPromotionHandler receives refreshHandler, which updates the
					// promotion strip once its message arrives.
					MerchantPromotionHandler promotionhandler = new MerchantPromotionHandler(
							refreshHandler, vip, promotionDBHelper,
							MerchantVIPImageActivity.this.context);
					promotionhandler.sendEmptyMessage(0);
				} else {
					Toast.makeText(MerchantVIPImageActivity.this,
							getString(R.string.not_get_info), Toast.LENGTH_LONG)
							.show();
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
	 * Shows the first module flagged as default, in the map's iteration order, which Java does not
	 * promise to be index order. With no default, module 0 is shown if any buttons exist. Each
	 * call discards the current TrednsView and adds a new one to infoLayout.
	 */
	void showGroup() {
		Set<Integer> set = moduleDef.keySet();
		Iterator<Integer> it = set.iterator();
		int i = 1;
		boolean isDefault = true;
		while (it.hasNext()) {
			i = (Integer) it.next();
			if (moduleDef.get(i)) {
				isDefault = false;
				moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
				tredns.removeAllViews();
				tredns = new TrednsView(context, userVip, file, moduleBtn
						.get(i).getId(), isMyVip, latitude, longitude,
						location, addressname, vipXml, isMerchantVip);
				tredns.setOrientation(1);
				infoLayout.addView(tredns);
				break;
			}
		}
		if (isDefault) {
			if (moduleBtn.size() > 0) {
				moduleBtn.get(0).setBackgroundResource(R.drawable.btn1);
				tredns.removeAllViews();
				tredns = new TrednsView(context, userVip, file, moduleBtn
						.get(0).getId(), isMyVip, latitude, longitude,
						location, addressname, vipXml, isMerchantVip);
				tredns.setOrientation(1);
				infoLayout.addView(tredns);
			}
		}
	}

	/**
	 * Binds the views and keeps apply and bind disabled until vipInfo enables them. imageAdapter
	 * must already exist, so onCreate needs extras. setSelection(selected) at the end leads to the
	 * selection listener, which performs the first card load.
	 */
	void setSmallVipView() {
		vip_info_refresh = (Button) findViewById(R.id.vip_info_refresh);
		vipshare = (Button) findViewById(R.id.vip_share);
		textName = (TextView) findViewById(R.id.vip_vname);
		promotionshow = (PromotionShow) findViewById(R.id.promotion_show);
		promotionshow.setimgWidth(this.getWindowManager().getDefaultDisplay()
				.getWidth());
		applyButton = (Button) findViewById(R.id.apply_button);
		bingdingButton = (Button) findViewById(R.id.bingding_button);
		ishaveButton = (Button) findViewById(R.id.ishave_button);
		VipGallery vipGallery = (VipGallery) findViewById(R.id.vip_gallery);
		applyButton.setEnabled(false);
		bingdingButton.setEnabled(false);
		imageAdapter.toSmallScreen();
		vipGallery.setAdapter(imageAdapter);
		vipGallery.setAnimationDuration(500);
		vipGallery.setOnItemSelectedListener(itemSelectedListener);
		// The refresh button opens its own loading dialog and always asks the server, whether or
		// not a local copy exists.
		vip_info_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reshProDialog = ProgressDialog.show(
						MerchantVIPImageActivity.this, null,
						getString(R.string.data_loading), true, true);
				requestData();
			}
		});
		vipGallery.setSelection(selected);
	}

	/**
	 * Fills the screen for the loaded card. The name is hidden when it is null, empty or the text
	 * "null". vcardtype "a:b" controls buttons: "1:0" shows apply and hides bind, while a lone "0"
	 * hides apply and leaves bind's visibility unchanged. The click listeners are attached last.
	 */
	private void vipInfo(Vip vip) {
		if (vip != null) {
			if (vip.getVname() == null || vip.getVname().equals("")
					|| vip.getVname().equals("null")) {
				textName.setVisibility(View.GONE);
			} else {
				textName.setVisibility(View.VISIBLE);
				textName.setText(vip.getVname());
			}
			if (vip.getVcardtype() != null) {
				String[] names = vip.getVcardtype().split(":");
				if (names[0].equals("1")) {
					applyButton.setVisibility(View.VISIBLE);
				} else {
					applyButton.setVisibility(View.GONE);
				}
				if (names.length > 1) {
					if (names[1].equals("1")) {
						bingdingButton.setVisibility(View.VISIBLE);
					} else {
						bingdingButton.setVisibility(View.GONE);
					}
				}
			}
			ishaveButton.setVisibility(View.GONE);
			applyButton.setEnabled(true);
			bingdingButton.setEnabled(true);
			boolean hasNoVip = myVipDBHelper.hasNoVipOfVid(vid,
					currentUserDBHelper.getCurrentUserName());
			// Without a local record for vid both buttons stay enabled. With one, they are replaced
			// by the disabled "ishave" button.
			if (hasNoVip) {
				applyButton.setEnabled(true);
				applyButton.setText(getString(R.string.apply));
				bingdingButton.setEnabled(true);
				bingdingButton.setText(getString(R.string.add_bingding_vip));
			} else {
				ishaveButton.setEnabled(false);
				ishaveButton.setVisibility(View.VISIBLE);
				bingdingButton.setVisibility(View.GONE);
				applyButton.setVisibility(View.GONE);
			}
			if (reshProDialog != null) {
				reshProDialog.dismiss();
			}
			if (proDialog1 != null) {
				proDialog1.dismiss();
			}
			applyButton.setOnClickListener(onClickListener);
			bingdingButton.setOnClickListener(bingingClickListener);
			vipshare.setOnClickListener(shareonClickListener);
		}
	}

	/**
	 * Uses a new handler for each request. The client is kept in a field so onStop can remove its
	 * callback handler. If handle returns false, both loading dialogs close and a network-error
	 * toast appears.
	 */
	protected void requestData() {
		VipInfoHandler vipInfoHandler = new VipInfoHandler();
		vipInfoXMPPClient = new VipInfoXMPPClient(vid, vipInfoHandler);
		if (!vipInfoXMPPClient.handle(context)) {
			if (reshProDialog != null) {
				reshProDialog.dismiss();
			}
			if (proDialog1 != null) {
				proDialog1.dismiss();
			}
			Toast.makeText(this, getString(R.string.internet_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Splits on every comma. Callers check that a comma exists before calling and then read
	 * elements 0 and 1.
	 */
	private String[] getUvid(String uvid) {
		String[] s = uvid.split(",");
		return s;
	}

	public void addressInfo(Vip vip) {
		latitude = vip.getLatitude();
		longitude = vip.getLongitude();
		location = vip.getLocation();
		addressname = vip.getAddressName();
	}

	/**
	 * Finds the card for a gallery position. Merchant rows supply vid from "vid" and first check
	 * the local table for rows. Friend rows supply it from "oid" and go straight to loadVipByMcid,
	 * falling back to the server when it returns null. Promotions refresh here only when vip was
	 * found locally; on the network path VipInfoHandler starts that refresh.
	 */
	private void loadUserVipInfo(int position) {
		if (type == null) {
			vid = SystemUtil.isStrNull(mapList.get(position).get("vid"));
			infoMapList.clear();
			merchantVipDBHelper.loadAll(infoMapList, vway, magtab,
					currentUserDBHelper.getCurrentUserName(), vid);
			// Clearing vip makes the promotion block below skip this card while the network
			// request is pending.
			vip = null;
			if (infoMapList.size() <= 0) {
				// 网络请求得到数据
				requestData();
			} else {
				// 若存在则从数据库中取出
				vip = merchantVipDBHelper.loadVipByMcid(vid);
				isMyVip();
			}
		} else {
			vid = SystemUtil.isStrNull(mapList.get(position).get("oid"));
			vip = merchantVipDBHelper.loadVipByMcid(vid);
			if (vip != null) {
				isMyVip();
			} else {
				requestData();
			}
		}
		if (vip != null) {
			promotionMapList.clear();
			try {
				promotionDBHelper.loadAll(promotionMapList, SystemUtil
						.isStrNull(vip.getMcid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int count = promotionshow.setPromotionList(promotionMapList);
			if (count > 0) {
				promotionshow.setPromotionvisibla(View.VISIBLE);
			} else {
				promotionshow.setPromotionvisibla(View.GONE);
			}
		}
	}

	/**
	 * Local counterpart of VipInfoHandler's success branch, without saving: userVip comes from the
	 * stored row matching the image, and the template path comes from userVip.getVipxml(). A null
	 * vip only shows a failure toast.
	 */
	public void isMyVip() {
		if (vip != null) {
			WeakHashMap<String, Object> item = merchantVipDBHelper
					.loadByimageSrc(SystemUtil.getImageSrc(vip.getImageSrc()));
			userVip = merchantVipDBHelper.stringAtoObjecta(item);
			addressInfo(vip);
			try {
				xmlPath = userVip.getVipxml();
				xmlInfo();
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
			if (isGroup) {
				showGroup();
			}
			vipInfo(vip);
		} else {
			Toast.makeText(this, getString(R.string.get_info_fail),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears the adapter's cache when its isReturn flag is set, stops the promotion strip, and
	 * detaches the card-info client's callback handler if a request was ever made.
	 */
	@Override
	protected void onStop() {
		if (imageAdapter.isReturn) {
			if (imageAdapter != null) {
				imageAdapter.cleanCache();
			}
		}
		promotionshow.stopPromotion();
		if (vipInfoXMPPClient != null) {
			vipInfoXMPPClient.removeCallbackHandler();
		}
		super.onStop();
	}
}
