/*
 * Shows the current user's membership cards in a gallery and, for the card in focus, its status
 * text, action buttons, promotion banner and a module panel built from a template XML. onCreate
 * finds the opened card in one of three local stores (own cards, added cards, uploaded cards), or
 * in the friend-recommendation store when a type extra is present. It then builds the parallel
 * mapList, mImageIds and isBacks arrays, all indexed by gallery position, and picks a portrait or
 * landscape layout. Selecting a card calls loadUserVipInfo, which rewrites the shared fields map,
 * userVip, isMyVip, isAddVip and isUpload; in portrait, setContent then parses the template and
 * fills the views. Tapping a card starts a two-stage 3D flip through applyRotation and
 * DisplayNextView, which shows a back image read from a file, downloaded, or drawn as a barcode on
 * a worker thread. Later callbacks read whatever loadUserVipInfo last stored, so it must run
 * before them.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Merchant;
import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.AddMyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.FriendRecommendDBHelper;
import com.prilaria.zkungfu.activity.db.helper.LottoryNumberDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantPromotionDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MessageServiceDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserUploadVipDBHelper;
import com.prilaria.zkungfu.activity.handler.MerchantPromotionHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.RefreshDate;
import com.prilaria.zkungfu.activity.util.Statistics;
import com.prilaria.zkungfu.activity.util.TimerRefresh;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantListPacket;

import dalvik.system.VMRuntime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用户VIP卡片显示页面。
 */
public class UserVIPImageActivity extends Activity {
	/** 当前Activity环境 */
	Context context;
	/**
	 * 装截VIP列表信心对象
	 */
	private WeakHashMap<String, Object> map=new WeakHashMap<String, Object>();
	/** 用户VIP id */
	private String uvid="";
	/**
	 * VIP卡图片地址
	 */
	private String vipImageSrc;
	String url="";
	/** 数字动画时钟对象 */
	DigitalClock timeDialital;
	/** 广告显示，公告栏对象 */
	PromotionShow promotionshow;
	/**
	 * 存储VIP列表信息
	 */
	private ArrayList<WeakHashMap<String, Object>> mapList 
		= new ArrayList<WeakHashMap<String, Object>>();
	/** VIP积分等信息显示 */
	TextView vinfo;
	/** VIP名称 */
	private TextView textName;
	/** LayoutInflater */
	LayoutInflater layoutinflate;
	/** VIP的显示 */
	private String[] mImageIds;
	/** 当前选中的VIP位置 */
	private int selected;
	/** 后台数据库操作对象 */
	private CurrentUserDBHelper currentUserDBHelper;
	/** VIP卡图片适配器 */
	private VipImageAdapter imageAdapter;
	/** 是添加的VIP与自己领取的 */
	private boolean isAddVip = true;
	/** 是自己领取的VIP */
	private boolean isMyVip = true;
	/** 按钮,VIP页面编辑按钮 */
	private Button userrecommend, vip_share;
	/** 基本信息，序列化Vip */
	UserVip userVip;
	LottoryNumberDBHelper lottoryNumber;
	/** 动画翻转 */
	private VipImageView imgView;
	/** VIP状态 */
	private Button vipState;
	/** 重新申请VIP按钮 */
	private Button vipAfreshBtn;
	/** VIP数据对象 */
	private MyVipDBHelper myVipDBHelper;
	/** 模块按钮 */
	LinearLayout moduleLinearLayout;
	/**
	 * 我的VIP卡片信息数据库对象
	 */
	private AddMyVipDBHelper addMyVipDBHelper;
	/** bmp,如果不是我的VIP是通过ImageView显示上传vip的 */
	private Bitmap bmp,backBitmap;
	/**
	 * 上传VIP卡列表数据库
	 */
	private UserUploadVipDBHelper userUploadVipDBHelper;
	/**
	 * Set by loadUserVipInfo only when the record came from the uploaded-card store;
	 * DisplayNextView then downloads the back image with DiscountImgTask instead of decoding a
	 * local path.
	 */
	private boolean isUpload=false;
	/** VIP卡背面动画 */
	AnimationDrawable animationDrawable;
	/** 上一次显示图标ID */
	private int mPosition;
	/** 模板内容显示对象 */
	TrednsView tredns;
	/**
	 * 公告显示
	 */
	private ArrayList<WeakHashMap<String, Object>> promotionMapList=new  ArrayList<WeakHashMap<String, Object>>();
	/**
	 * 数据库对象
	 */
	MerchantPromotionDBHelper promotionDBHelper;
	/** 屏幕尺寸 */
	float screamWidth=0 ,screamHeight=0;
	/**
	 * VIP模板xml
	 */
	String vipXml,industryXml;
	/**
	 * 推荐类型，不为空时加载好友推荐信息
	 */
	String type;
	/** 布局LinerLayout */
	LinearLayout myLayout;
	/** 消息信息对象 */
	MessageServiceDBHelper messageServiceDBHelper;
	/**
	 * Passed as an argument to myVipDBHelper.loadAll; it is the same string used in onCreate as
	 * the database name of messageServiceDBHelper.
	 */
	String magtab="MessageServiceDBHelper";
	/**
	 * Copied from the record's xmlpath column, for own cards only, and handed to every tabbed
	 * TrednsView built in btnClick and setContent.
	 */
	String xmlPath;
	/**
	 * Merchant position of the last own card, converted by SystemUtil from the record.
	 * loadUserVipInfo overwrites these only in its isMyVip branch, so for other cards they keep
	 * the previous own card's values.
	 */
	Double latitude=0.0,longitude=0. ;
	/**
	 * Text location and merchant name of the last own card, passed to each TrednsView together
	 * with the coordinates above.
	 */
	String location="",addressname="";
	/**
	 * Merchant name from the mname column, or empty when that text is empty or reads null; set in
	 * loadUserVipInfo.
	 */
	String mName;
	TextView promotionDesc;
	String[] promotionImageURL;
	/**
	 * Applied in onCreate, together with a 10 MB heap floor, before the adapter starts decoding
	 * card bitmaps.
	 */
	private final float TARGET_HEAP_UTILIZATION = 0.75f;

	/** File */
	File file = null;
	File userFile = null;
	/**
	 * Root folder for generated barcode backs. makeDirs sets it in onCreate to a .dwcache folder
	 * on external storage when that is mounted, otherwise to the app cache directory.
	 */
	private File cacheDir;
	/** VIP背景图片显示 */
	ImageView iv;
	/** 自定义导航按钮 */
	Map<Integer, Button> moduleBtn = new WeakHashMap<Integer, Button>();
	/**
	 * Starts at 320 and is replaced in onCreate by the display width; setSmallVipView hands it to
	 * the promotion banner.
	 */
	int imgwidth = 320;
	/** 加载详细信息 
	 * extras
	 * */
	Bundle extras;
	/**
	 * 模板是否为分组模块
	 */
	Boolean isGroup=true;
	/**
	 * Chosen by setEditVipButton from the vcardtype field: true makes the recommend button open
	 * PartakeActivity with the card's vid, false opens the roster screen with its uvid.
	 */
	Boolean isrecommend=false;
	/** VIP卡背面是否已翻转的标识 */
	private Boolean[] isBacks;
	/** 接受商家VIP卡的Layout */
	LinearLayout infoLayout;
	/** 活动模块ID */
	int advId=0;
	/**
	 * Passed to every TrednsView; no code here assigns it after the declaration, so it stays
	 * false.
	 */
	Boolean isMerchantVip=false;
	/**
	 * 模板按钮是否默认选中
	 */
	Map<Integer,Boolean> moduleDef = new WeakHashMap<Integer, Boolean>();

	/**
	 * Builds all state before the first layout. It opens the SQLite helpers, loads the card list
	 * from the source that the type extra selects, fills mImageIds in list order and finds the
	 * opened card's index in selected. Only then does it size the adapter and build the layout for
	 * the current orientation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Dalvik VMRuntime calls raise heap utilization and the heap floor before any card
		// images are decoded.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(10*1024*1024);
		// The window feature has to be requested before any content view is set; title() and
		// setFullScreenVipView set it later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Display width in pixels, read before any layout exists; setSmallVipView later passes it
		// to the promotion banner.
		imgwidth = getWindowManager().getDefaultDisplay().getWidth();
		context=this;
		tredns=new TrednsView(context);
		// Each helper gets its own database name, and all share DWConstants.SQLLite_VERSION as
		// their schema version.
		currentUserDBHelper=new CurrentUserDBHelper(this, "currentUserDBHelper", null,DWConstants.SQLLite_VERSION);
		messageServiceDBHelper=new MessageServiceDBHelper(this, "MessageServiceDBHelper", null,DWConstants.SQLLite_VERSION);
		lottoryNumber = new LottoryNumberDBHelper(getApplicationContext(), "lotteryNumberDBHelper", null, DWConstants.SQLLite_VERSION);
		userUploadVipDBHelper = new UserUploadVipDBHelper(getApplicationContext(), "userUploadVipDBHelper", null, DWConstants.SQLLite_VERSION);
		myVipDBHelper=new MyVipDBHelper(this, "uservipDBHelper", null, DWConstants.SQLLite_VERSION);
		addMyVipDBHelper=new AddMyVipDBHelper(this, "addMyVipDBHelper", null,DWConstants.SQLLite_VERSION);
		promotionDBHelper= new MerchantPromotionDBHelper(this, "merchantpromotionDBHelper", null, DWConstants.SQLLite_VERSION);
		// TimerRefresh decides for the promotion key whether a refresh is due. If so,
		// promotionDBHelper.delete runs with argument 0 before isAdv reads anything from that
		// store.
		if(TimerRefresh.refresh(this, "promotion")){
			promotionDBHelper.delete("0");
		}
		// 接受传值
		extras = this.getIntent().getExtras();
		//通过接受消息启动VIP页面
		String tv="";
		// SD卡缓存目录
		makeDirs(context, ".dwcache/");
		// With no extras, vipImageSrc stays null, uvid stays empty and type stays null.
		if (extras != null) {
			vipImageSrc = extras.getString("vipImageSrc");
			uvid=extras.getString("uvid");
			type=extras.getString("type");

			// tv defaults to empty and is passed as the last argument of the three loadAll calls
			// below.
			if(extras.getString("tv")!=null)
			tv=extras.getString("tv");

		}
		// A null type means an own-list card. It is looked up by image path in three stores in
		// turn: own cards by path and uvid, then added cards by path and user name, then uploaded
		// cards by path. Each fallback is tried only while vipimagesrc is still null or empty, and
		// each clears isMyVip.
		if (type==null) {
			// 通过数据库加载，我自己的用户VIP信息
			map = myVipDBHelper.loadByimageSrc(vipImageSrc,uvid);
			//说明加载数据为空，那么加载另一个数据库，添加的用户VIP
			if (map.get("vipimagesrc") == null
					|| "".equals(map.get("vipimagesrc"))) {
				map = addMyVipDBHelper.loadByimageSrc(vipImageSrc,
						currentUserDBHelper.getCurrentUserName());
				isMyVip = false;
			}
			//说明加载数据为空，那么加载另一个数据库，上传用户VIP
			if (map.get("vipimagesrc") == null
					|| "".equals(map.get("vipimagesrc"))) {
				map = userUploadVipDBHelper.loadByimageSrc(vipImageSrc);
				isMyVip = false;
			}
			// 判断是否为我的VIP
			if (isMyVip) {
				// Usage statistics are recorded only for own cards; the uvid column text comes
				// from SystemUtil.isStringNull and is parsed as an int.
				Statistics.statistics(this,
						SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),
								Integer.parseInt(SystemUtil.isStringNull(map.get("uvid"))), 2, "1"),
						getApplicationContext());
			}
			// mapList joins own, uploaded and added cards in that order. Gallery positions index
			// into this combined list, and mImageIds and isBacks use the same indices.
			mapList.clear();
			//加载用户数据库的对象，存放在手机的数据库
			myVipDBHelper.loadAll(mapList, currentUserDBHelper.getCurrentUserName(),
					extras.getString("cid"),magtab,tv);
			//查询上传VIP数据信息
			userUploadVipDBHelper.loadAll(mapList, currentUserDBHelper.getCurrentUserName(),
					extras.getString("cid"),tv);
			//查询添加VIP数据信息
			addMyVipDBHelper.loadAll(mapList, currentUserDBHelper.getCurrentUserName(),
					extras.getString("cid"),tv);
			// Each image path prefers vipimagesrc and falls back to frontImageSrc when that value
			// is null, empty or the text null.
			mImageIds = new String[mapList.size()];
			for (int i = 0; i < mapList.size(); i++) {
				if(mapList.get(i).get("vipimagesrc")!=null&&!"".equals(SystemUtil.isStrNull(mapList.get(i).get("vipimagesrc")))
						&&!"null".equals(SystemUtil.isStrNull(mapList.get(i).get("vipimagesrc")))){
					mImageIds[i] = SystemUtil.isStrNull(mapList.get(i).get("vipimagesrc"));
				}else{
					mImageIds[i] =SystemUtil.isStrNull(mapList.get(i).get("frontImageSrc"));
				}
			}

			// 区分VIP
			int n = mImageIds.length;
			// selected becomes the first index whose image path equals the opened card's path;
			// with no match it keeps its default of 0.
			for (int i = 0; i < n; i++) {
				if (mImageIds[i].equals(vipImageSrc)) {
					if(!"".equals(SystemUtil.isStrNull(uvid))&&mapList.get(i).get("uvid").equals(uvid)){
						selected=i;
						break;
					}else{
						selected = i;
						break;
					}

				}

			}

		}else{
			//加载好友推荐信息
			FriendRecommendDBHelper friendRecommendDBHelper= new FriendRecommendDBHelper(getApplicationContext(), "friendrecommendDBHelper", null,DWConstants.SQLLite_VERSION);
			// Recommended cards are loaded by type and the current uid. selected is searched by
			// uvid only when the list has more than one entry; otherwise it stays 0.
			friendRecommendDBHelper.loadUvid(mapList,type,SystemUtil.isStringNull(currentUserDBHelper.getCurrentUid()));
			//定位当前选中的VIP
			if(mapList.size()>1){
				for (int i = 0; i < mapList.size(); i++) {
					String u=SystemUtil.isStrNull(mapList.get(i).get("uvid"));
					if(uvid.equals(u)){
						selected=i;
						break;
					}
				}
			}
			// In this branch map is still read from the own-card store, and mImageIds takes
			// vipimagesrc with no frontImageSrc fallback.
			map = myVipDBHelper.loadByimageSrc(vipImageSrc,uvid);
			mImageIds = new String[mapList.size()];
			for (int i = 0; i < mapList.size(); i++) {
				mImageIds[i] =SystemUtil.isStrNull(mapList.get(i).get("vipimagesrc"));
			}
		}
		// The two values are swapped in landscape, so screamWidth is always the shorter side and
		// cards get the same size in both orientations.
		screamWidth = getWindowManager().getDefaultDisplay().getWidth();
		screamHeight = getWindowManager().getDefaultDisplay().getHeight();
		if(screamWidth>screamHeight){
			screamWidth = getWindowManager().getDefaultDisplay().getHeight();
			screamHeight=getWindowManager().getDefaultDisplay().getWidth();
		}
		//VIP卡是否翻转的标识
		isBacks=new Boolean[mapList.size()];
		//主体大布局
		title();
		// 重新定义Gallery 适配器
		imageAdapter = new VipImageAdapter(this, mImageIds,isBacks,
				currentUserDBHelper.getCurrentUserName(),
				(int) (screamWidth / 1.1), (int) (screamWidth / 1.705));

		// The adapter above sizes cards from the short side: 480 pixels gives 436 by 281, from
		// 480/1.1 and 480/1.705 truncated. The layout follows the current orientation; any other
		// orientation value builds neither view.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 全屏的VIP卡效果
			setFullScreenVipView();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 小屏的VIP卡效果
			setSmallVipView();
		}
	}

	/**
	 * Builds the portrait root, a vertical LinearLayout that holds the inflated vip_gallery
	 * layout, and caches its info area, module bar and two action buttons. onConfigurationChanged
	 * calls it again on the way back to portrait, because setFullScreenVipView replaces the
	 * content view and these views must be looked up again.
	 */
	void title() {
		// 设置主布局
		myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = this.getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.vip_gallery, null);
		myLayout.addView(topHead);
		this.setContentView(myLayout);
		//VIP详细的Layout布局
		infoLayout= (LinearLayout)findViewById(R.id.info_layout);
		//设定模板的LinerLayout
		moduleLinearLayout=(LinearLayout)findViewById(R.id.module_layout);
		//邀请好友
		userrecommend=(Button)findViewById(R.id.user_recommend);
		//分发
		vip_share=(Button)findViewById(R.id.user_vip_share);
	}


	/**
	 * 设置XML内容
	 */
	void xmlInfo(){
		try {
			// This handler re-parses file into a fresh module bar when it receives a message with
			// what 0 while file is set. It is passed to setXmlForVIP.
			Handler mHandler=new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what==0&&file!=null){
						moduleLinearLayout.removeAllViews();
						tredns.removeAllViews();
						try {	
							parsedXmlContent(file,"","");
						} catch (Exception e) {
							SystemUtil.Log(e);
						}

					}
					super.handleMessage(msg);
				}
			};
			/**
			 * 设置xml信息，业务模板xml提供Handler，更新UI
			 */
			if(SystemUtil.isNullJudge(vipXml)){
				// isNullJudge gates the card's own template; without vipXml the template from
				// setDefaultXml is parsed instead.
				file = SetUrlXmlUtil.setXmlForVIP(context,vipXml, mHandler,"");
			}else{ 
				file = SetUrlXmlUtil.setDefaultXml(context,"");
			}

				/**
				 * 解析显示VIP模块列表信息
				 */		
				if (file != null) {
					// Both containers are cleared first because PullparsedXML appends buttons and
					// panels instead of replacing them.
					moduleLinearLayout.removeAllViews();
					tredns.removeAllViews();
					parsedXmlContent(file,"","");
				}
		} catch (Exception e) {
			// If anything fails after a file was obtained, a toast asks the user to refresh and
			// that file is deleted; the exception is logged either way.
			if(file!=null){
				Toast.makeText(this, "模板加载失败，请刷新重试。", Toast.LENGTH_SHORT).show();
				file.delete();
			}
			SystemUtil.Log(e);
		}
	}

	/**
	 * Attaches the tab listener for module index id. A click gives that button the btn1 background
	 * and every other tab the btn background, then swaps the content panel for a new TrednsView of
	 * that module. The promotion banner is shown only for the tab recorded as advId. PullparsedXML
	 * puts the button into moduleBtn before calling this, and the lookup fails without it.
	 */
	void btnClick(final int id){
		//模板按钮的事件
		moduleBtn.get(id).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Set<Integer> set =moduleBtn.keySet();
				for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
					int i = it.next();
					if (i==id) {
						moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
					}else {
						moduleBtn.get(i).setBackgroundResource(R.drawable.btn);
					}
				}
				try {
					// The previous panel is emptied and a new one is built for this module's view
					// id; it is appended to infoLayout below.
					tredns.removeAllViews();
					tredns = new TrednsView(context,userVip,file,moduleBtn.get(id).getId(),isMyVip,latitude,longitude,location,addressname,xmlPath,isMerchantVip);
					tredns.setOrientation(LinearLayout.VERTICAL);
					if(id==advId){
						isAdv();
					}else{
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
	 * Pull 解析显示VIP模块列表信息
	 * @throws Exception 
	 */
	public void PullparsedXML(File xmlfile) throws Exception{

			// Reads the template once with a pull parser. The style attribute of a vip tag sets
			// isGroup, with group meaning tabbed. For own cards in tabbed mode, each module tag
			// becomes a button numbered from 0 in document order; otherwise modules are only
			// counted. The final count i goes to a single untabbed TrednsView.
			XmlPullParser parser = Xml.newPullParser();
			// 读取XML Stream
			InputStream is = new FileInputStream(xmlfile);
			parser.setInput(is, "UTF-8");
			// 模板ID
			int i=0;
			int event = parser.getEventType();
			// isGroup starts true, so a template without a vip tag is treated as tabbed.
			isGroup=true;
			while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					/**
					 *  事件定义
					 */
					case XmlPullParser.START_TAG:
						if ("vip".equals(parser.getName())) {
							if (parser.getAttributeValue("", "style").equals("group")) {
								isGroup=true;
							}else{
								isGroup=false;
							}
						}
						if(isGroup&&isMyVip){
							if ("module".equals(parser.getName())) {
								Button btn=	new Button(this);
								btn.setPadding(3, 3, 3, 3);	
								int hight=(int)getResources().getDimension(R.dimen.btn_hight);
								btn.setHeight(hight);
								btn.setTextSize(12);
								moduleBtn.put(i, btn);
								// default="true", in any letter case, marks the tab to open first;
								// moduleDef stores this per index so setContent can read it.
								if(parser.getAttributeValue("", "default")!=null&&"true".equals(parser.getAttributeValue("", "default").toLowerCase())){							
									moduleDef.put(i, true);
									moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
								}else{
									moduleDef.put(i, false);
									moduleBtn.get(i).setBackgroundResource(R.drawable.btn);
								}
								// The module whose first attribute is the text 活动 is stored as
								// advId; only that tab shows the promotion banner.
								if("活动".equals(parser.getAttributeValue(0))){
									advId=i;
								}
								// The listener is attached before the button is styled; it reads
								// moduleBtn only when a click happens.
								btnClick(i);
								LinearLayout.LayoutParams advlayout = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								advlayout.height=hight;
								// Each tab gets weight 0.25 and the btn_hight dimension as its
								// height.
								advlayout.weight=0.25f;
								moduleBtn.get(i).setTextSize(13);
								moduleBtn.get(i).setText(parser.getAttributeValue(0));
								// The view id equals the module index, and TrednsView receives it
								// through getId().
								moduleBtn.get(i).setId(i);
								moduleBtn.get(i).setSingleLine(true);
								// The background is reset to btn here whatever the default flag
								// says; setContent applies the btn1 highlight afterwards, using
								// moduleDef.
								moduleBtn.get(i).setBackgroundResource(R.drawable.btn);
								moduleLinearLayout.addView(moduleBtn.get(i), advlayout);
								i++;
							}
						}else{
							if ("module".equals(parser.getName())) {
								i++;
							}
						}
						
						break;
					}
					event = parser.next();
			}
			// For untabbed templates, or for cards that are not own, isGroup is forced false and
			// one TrednsView receives the module count i and vipXml.
			if(!isGroup||!isMyVip){
				isGroup=false;
				tredns.removeAllViews();
				tredns = new TrednsView(context,userVip,file,isMyVip,latitude,longitude,location,addressname,isGroup,i,vipXml,isMerchantVip);
				tredns.setOrientation(LinearLayout.VERTICAL);
				infoLayout.addView(tredns);	

			}
			// Cards that are not own never show the promotion banner.
			if(!isMyVip)				
			  promotionshow.setPromotionvisibla(View.GONE);

	}
	/**
	 * 解析模板XML，失败时改用默认模板
	 * @param xmlfile XML文件
	 * @return 是否成功解析传入的XML
	 */
	public boolean parsedXmlContent(File xmlfile,String url,String method) throws Exception{

			// Returns true when the given file parses. Otherwise it logs the error, replaces file
			// with the default template, parses that and returns false; an exception from the
			// second parse reaches the caller.
			boolean b;
			try {
				PullparsedXML(xmlfile);
				b=true;
			} catch (Exception e) {
				SystemUtil.Log(e);
	    		file = SetUrlXmlUtil.setDefaultXml(context, "");
	    		PullparsedXML(file);
	    		b=false;
			}
			return b;

	}

	/**
	 * Wires up the portrait gallery. It binds the text and status views, sizes the promotion
	 * banner to the screen width, and installs the click, selection, reapply, share and recommend
	 * handlers before moving to the opened card.
	 */
	void setSmallVipView() {
		vinfo = (TextView) findViewById(R.id.vip_integral);
		vipAfreshBtn = (Button) findViewById(R.id.vip_afresh);
		textName = (TextView) findViewById(R.id.vip_vname);
		vipState = (Button) findViewById(R.id.vip_state);
		// 显示公告
		promotionshow = (PromotionShow) findViewById(R.id.promotion_show);
		// 设置gallery宽度
		promotionshow.setimgWidth(imgwidth);
		VipGallery vipGallery = (VipGallery) findViewById(R.id.vip_gallery);
		// One adapter instance serves both layouts; toSmallScreen switches it to portrait sizing
		// before it is attached.
		imageAdapter.toSmallScreen();
		vipGallery.setAdapter(imageAdapter);

		vipGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The record is reloaded for the tapped position, so the checks below see this
				// card rather than the one last selected.
				loadUserVipInfo(position);	
				// The flip is refused with a toast when an added or uploaded card has no back
				// image, or when an own card has no card number yet. State R picks the rejected
				// message and any other state the pending one.
				if(isAddVip&&(map.get("vipbackimagesrc")==null||"".equals(map.get("vipbackimagesrc")))){
					Toast.makeText(UserVIPImageActivity.this,
							getString(R.string.no_back_img),Toast.LENGTH_SHORT).show();
				}else if(!isAddVip&&(map.get("vnumber")==null||"".equals(map.get("vnumber")))){
					if("R".equals(map.get("state"))){
						Toast.makeText(
								UserVIPImageActivity.this,getString(R.string.vip_applyfail),Toast.LENGTH_SHORT).show();			
					}else{
						Toast.makeText(
								UserVIPImageActivity.this,getString(R.string.vip_apply),Toast.LENGTH_SHORT).show();
					}
				}else{
					// Before another card flips, the previously flipped one is restored: its view
					// reloads the front image, both back bitmaps are recycled and its isBacks flag
					// is cleared. imgView is null until the first flip, so the first tap skips
					// this.
					if (mPosition != position && mPosition >= 0 && null != imgView) {
						if(mPosition<imageAdapter.vipImageViews.length){
							imageAdapter.vipImageViews[mPosition].cleanCache();
						}
						imageAdapter.vipImageViews[mPosition].getImageFromUrl();

						if(backBitmap!=null&&!backBitmap.isRecycled()){
							backBitmap.recycle();
							backBitmap=null;
						}
						if(bmp!=null&&!bmp.isRecycled()){
							bmp.recycle();
							bmp=null;
						}
						isBacks[mPosition]=false;
					}
					// applyRotation turns the tapped view to 90 degrees; DisplayNextView, created
					// inside it, stores position in mPosition, swaps the face and turns the card
					// back.
					imgView = (VipImageView) view;
					applyRotation(position, 0, 90);
					myVipDBHelper.backImage(map);
				}

			}
		});
		// Gallery scrolling takes 500 ms, the same as each half of the flip.
		vipGallery.setAnimationDuration(500);
		vipGallery.setOnItemSelectedListener(itemSelectedListener);
		vipAfreshBtn.setOnClickListener(onClickListener);

		//分享给给好友
		vip_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the roster screen as type 3 and passes the card's uvid as upid, along with
				// the merchant name and expiry.
				intent.setClass(UserVIPImageActivity.this,UserRostersTabBarActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("username", currentUserDBHelper.getCurrentUserName());
				intent.putExtra("endtime", SystemUtil.isStrNull(map.get("endtime")));
				intent.putExtra("merchantname",SystemUtil.isStrNull(map.get("vname")));
				intent.putExtra("upid", SystemUtil.isStrNull(map.get("uvid")));
			    intent.putExtra("uid",SystemUtil.isStrNull(map.get("uid")));
				intent.putExtra("type", "3");
				startActivity(intent);
			}
		});
		//邀请好友
		userrecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// isrecommend, set by setEditVipButton, picks the target. false opens the roster
				// screen as type 2 with uvid as upid; true opens PartakeActivity as type 1 with
				// vid as upid.
				if(!isrecommend){
					intent.setClass(UserVIPImageActivity.this,UserRostersTabBarActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", "2");
					intent.putExtra("uid", SystemUtil.isStrNull(map.get("uid")));
					//VIPID
					intent.putExtra("upid", SystemUtil.isStrNull(map.get("uvid")));
					intent.putExtra("url", SystemUtil.isStrNull(map.get("img")));
					intent.putExtra("endtime", SystemUtil.isStrNull(map.get("endtime")));
					intent.putExtra("merchantName", SystemUtil.isStrNull(map.get("vname")));
					intent.putExtra("share", "3");
				}else{
					intent.setClass(getApplicationContext(), PartakeActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("uid", SystemUtil.isStrNull(map.get("uid")));
					//VIPID
					intent.putExtra("upid", SystemUtil.isStrNull(map.get("vid")));
					intent.putExtra("url", SystemUtil.isStrNull(map.get("img")));
					intent.putExtra("endtime", SystemUtil.isStrNull(map.get("endtime")));
					intent.putExtra("merchantName", SystemUtil.isStrNull(map.get("vname")));
					intent.putExtra("share", "3");
				}
				startActivity(intent);
			}
		});
		// Selecting the opened card's index lets itemSelectedListener load its content.
		vipGallery.setSelection(selected);
	}

	/**
	 * Fills the name, state badge and info text from map and userVip. State A hides the badge, D
	 * shows the applying text, and R shows the rejected text along with the reapply button; each
	 * of these three also sets the action buttons. A record with no state key hides both action
	 * buttons.
	 */
	void showVipInfo(){

		if (map.containsKey("state")) {
			if ("A".equals(map.get("state"))) {
				textName.setText(SystemUtil.isStrNull(map.get("vname")));
				vipState.setVisibility(View.GONE);
				vipAfreshBtn.setVisibility(View.GONE);
				setEditVipButton();
			} else if ("D".equals(map.get("state"))) {
				textName.setText(SystemUtil.isStrNull(map.get("vname")));
				vipState.setVisibility(View.VISIBLE);
				vipState.setText(getString(R.string.vipApplying));
				vipAfreshBtn.setVisibility(View.GONE);
				setEditVipButton();
			} else if ("R".equals(map.get("state"))) {
				textName.setText(SystemUtil.isStrNull(map.get("vname")));
				vipState.setVisibility(View.VISIBLE);
				vipState.setText(getString(R.string.vipApplyFlase));
				vipAfreshBtn.setVisibility(View.VISIBLE);
				setEditVipButton();
			} 
		} else {
			textName.setText(SystemUtil.isStrNull(map.get("vname")));
			vipState.setVisibility(View.GONE);
			vipAfreshBtn.setVisibility(View.GONE);
			userrecommend.setVisibility(View.GONE);
			vip_share.setVisibility(View.GONE);
		}
		// The card number and expiry form one block, and points, balance and use count another; a
		// newline joins them only when both have text. Values of 0 or -1 are left out. Example:
		// number 123, points 50, balance 0, use count 0 and no expiry give the number label with
		// 123, a newline, then the points label with 50.
		StringBuffer userInfo = new StringBuffer();
		//有VIP卡号时才显示卡号
		if (!(userVip.getVnumber() == null || "".equals(userVip.getVnumber())|| "null".equals(userVip.getVnumber()))) {
			userInfo.append(getString(R.string.vip_no) + userVip.getVnumber());
		}
		StringBuffer info = new StringBuffer();
		if (!(userVip.getIntegral() == null
				|| "".equals(userVip.getIntegral()) || "null".equals(userVip
				.getIntegral())) && (0.00 != userVip.getIntegral())&&(-1.00 != userVip.getIntegral())) {
			info.append(getString(R.string.vip_integral)
					+ userVip.getIntegral() + "  ");
		}
		if (!(userVip.getBalance() == null || "".equals(userVip.getBalance())
				|| "null".equals(userVip.getBalance()))&&(0.00 != userVip.getBalance())
				&&(-1.00 != userVip.getBalance())) {
			info.append(getString(R.string.vip_balance)
					+ userVip.getBalance() + "  ");
		}
		if (!(userVip.getUserCount() == null || "".equals(userVip.getUserCount()) || "null".equals(userVip.getUserCount()))
				&&(userVip.getUserCount() != 0)&&(-1.00 != userVip.getUserCount())) {
			info.append(getString(R.string.vip_usenum) +userVip.getUserCount());
		}
		//判断有无过期信息；
		if (SystemUtil.isNullJudge(map.get("endtime")))
			userInfo.append("\n" + getString(R.string.vip_endtime)
					+ SystemUtil.getDateStringStr(userVip.getEndtime()));
		if (!("").equals(info) && info != null && !("null").equals(info) && info.length() > 0) {
			if (!("").equals(userInfo) && userInfo != null && !("null").equals(userInfo)&& userInfo.length()>0) {
				userInfo.append("\n" + info);
			} else {
				userInfo.append(info);
			}
		}
		// vinfo is hidden when none of the parts produced any text.
		if (!("").equals(userInfo) && userInfo != null && !("null").equals(userInfo)&&userInfo.length()>0) {
			vinfo.setVisibility(View.VISIBLE);
			vinfo.setText(userInfo);
		} else {
			vinfo.setVisibility(View.GONE);
		}

	}
	/**
	 * 设置按钮事件
	 */
	private void setEditVipButton(){
		// A share value of 1 shows only the share button. For own cards, vcardtype is split on
		// colons. Fewer than three parts shows recommend; a third part of 1 shows deliver;
		// anything else shows recommend, unless a fourth part of 1 hides both buttons. Example:
		// x:y:0:1 hides both and leaves isrecommend true. Cards that are not own show neither
		// button.
		if("1".equals(SystemUtil.isStrNull(map.get("share")))){
			vip_share.setVisibility(View.VISIBLE);
			userrecommend.setVisibility(View.GONE);
		}else if(isMyVip){
			String[] names=SystemUtil.isStrNull(map.get("vcardtype")).split(":");
			if(names.length<3){
				vip_share.setVisibility(View.GONE);
				userrecommend.setVisibility(View.VISIBLE);
				isrecommend=true;
				userrecommend.setText(getString(R.string.discount_recommend));
			}else{
				vip_share.setVisibility(View.GONE);
				userrecommend.setVisibility(View.VISIBLE);
				if("1".equals(names[2])){
					isrecommend=false;
					userrecommend.setText(getString(R.string.discount_deliver));
				}else{
					if(names.length>3&&names[3]!=null&&"1".equals(names[3])){
						vip_share.setVisibility(View.GONE);
						userrecommend.setVisibility(View.GONE);
					}
					isrecommend=true;
					userrecommend.setText(getString(R.string.discount_recommend));
				}
			}

		}else {
			vip_share.setVisibility(View.GONE);
			userrecommend.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes everything for the card at position. It reloads map and userVip, re-parses the
	 * template, deletes stored messages for the card's vid and fills the text. For tabbed
	 * templates it then opens a tab. The parse has to come first, because it fills moduleDef and
	 * moduleBtn, which the tab lookup reads.
	 */
	void setContent(int position) {
		//加载当前详细信息
		loadUserVipInfo(position);
		//加载VIP模板
		xmlInfo();

		// 删除此VIP的消息
		if (map.containsKey("vid")&&(map.get("vid")!=null&&!map.get("vid").equals(""))) {
			String i=(String)map.get("vid");
			// Messages are deleted only when countTatol reports at least one for this vid.
			if (messageServiceDBHelper.countTatol(i) > 0) {
				messageServiceDBHelper.deleteUid(currentUserDBHelper.getCurrentUserName(), i);
			}
		}
		try {
			showVipInfo();
			 
			 // isGroup was just set by the parse inside xmlInfo.
			 if(isGroup){
				    // bool stays true when no tab is flagged default. In that case tab 0 is
				    // opened, and it shows the banner only if advId is 0. Otherwise the first
				    // flagged tab in moduleDef's iteration order is opened.
				    Boolean bool=true;
					Set<Integer> set =moduleDef.keySet();
					for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
						int i = it.next();
						if (!moduleDef.get(i)) {
							continue;
						}else{
							bool=false;
							moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
							tredns.removeAllViews();
							tredns = new TrednsView(context,userVip,file,moduleBtn.get(i).getId(),isMyVip,latitude,longitude,location,addressname,xmlPath,isMerchantVip);
							tredns.setOrientation(LinearLayout.VERTICAL);
							if(i==advId){
								isAdv();
							}else{
								promotionshow.setPromotionvisibla(View.GONE);
							}
							infoLayout.addView(tredns);
							break ;
						}

					}
					if(bool){
						// 将第一个选中
						moduleBtn.get(0).setBackgroundResource(R.drawable.btn1);
						tredns.removeAllViews();
						tredns = new TrednsView(context,userVip,file,moduleBtn.get(0).getId(),isMyVip,latitude,longitude,location,addressname,xmlPath,isMerchantVip);
						tredns.setOrientation(LinearLayout.VERTICAL);
						if(advId==0){
							isAdv();
						}else{
							promotionshow.setPromotionvisibla(View.GONE);
						}
						infoLayout.addView(tredns);
					}
			 }
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	// 全屏显示的VIP
	void setFullScreenVipView() {

		// Replaces the whole content view with uservipdetail, so the views cached by title() and
		// setSmallVipView stay detached until title() runs again.
		setContentView(R.layout.uservipdetail);
		// 动画列表
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// 显示时间
		timeDialital = (DigitalClock) findViewById(R.id.now_time);
		iv = (ImageView) findViewById(R.id.image_logo);
		iv.setVisibility(View.INVISIBLE);
		// 显示时钟
		if ("1".equals(map.get("back")) && isMyVip) {
			timeDialital.setVisibility(View.VISIBLE);
			// The animation is the view's background, so it is read back from the view and
			// started.
			iv.setBackgroundResource(R.anim.viprotate);
			animationDrawable = (AnimationDrawable) iv
					.getBackground();
			animationDrawable.start();
		} else {
			timeDialital.setVisibility(View.GONE);
			iv.setVisibility(View.INVISIBLE);
		}		 
		gallery.setSpacing(10);

		// The shared adapter switches to full-screen sizing before it is set on this gallery.
		imageAdapter.toFullScreen();

		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				loadUserVipInfo(position);
				if(isAddVip&&(map.get("vipbackimagesrc")==null||"".equals(map.get("vipbackimagesrc")))){
					Toast.makeText(UserVIPImageActivity.this,
							getString(R.string.no_back_img),Toast.LENGTH_SHORT).show();
				}else if(!isAddVip&&(map.get("vnumber")==null||"".equals(map.get("vnumber")))){
					if("R".equals(map.get("state"))){
						Toast.makeText(
								UserVIPImageActivity.this,getString(R.string.vip_applyfail),Toast.LENGTH_SHORT).show();			
					}else{
						Toast.makeText(
								UserVIPImageActivity.this,getString(R.string.vip_apply),Toast.LENGTH_SHORT).show();
					}
				}else{
					// Restores the previously flipped card in the same way as in portrait mode,
					// before the new flip starts.
					if (mPosition != position && mPosition >= 0 && null != imgView) {
						//释放上次翻转的资源
						imageAdapter.vipImageViews[mPosition].cleanCache();
						imageAdapter.vipImageViews[mPosition].getImageFromUrl();
						if(backBitmap!=null&&!backBitmap.isRecycled()){
							backBitmap.recycle();
							backBitmap=null;
						}
						if(bmp!=null&&!bmp.isRecycled()){
							bmp.recycle();
							bmp=null;
						}
						isBacks[mPosition]=false;
					}
					imgView = (VipImageView) view;
					applyRotation(position, 0, 90);
					if(isAddVip&&map.get("vipbackimagesrc")!=null||
									(map.get("vnumber")!=null&&!"".equals(map.get("vnumber")))){
						mPosition = position;
						imgView = (VipImageView) view;
						applyRotation(position, 0, 90);
						/**
						 * 是否翻转过
						 */
						myVipDBHelper.backImage(map);
					}

				
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							 
							@Override
							public void onItemSelected(
									AdapterView<?> parent, View view, int position,
									long id) {
								 
								// In landscape, selection only reloads the record and toggles the
								// clock and logo; no setContent runs, so no template is parsed
								// here.
								selected = position;
								loadUserVipInfo(selected );
								if ("1".equals(map.get("back")) && isMyVip) {
									// 显示时钟
									timeDialital.setVisibility(View.VISIBLE);
									iv.setVisibility(View.GONE);
									iv.setBackgroundResource(R.anim.viprotate);
									animationDrawable = (AnimationDrawable) iv
											.getBackground();
									animationDrawable.start();
								} else {

									timeDialital.setVisibility(View.GONE);
									iv.setVisibility(View.GONE);

								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
				});
		gallery.setSelection(selected);

	}

	  //通过数据库查询数据
	  private void loadUserVipInfo(int position){	
			// Resets the source flags to own card and looks the record up by image path and uvid.
			// If that fails, it tries the added-card store by the mImageIds entry and the user
			// name, then the uploaded store. Either fallback sets isAddVip and clears isMyVip; the
			// uploaded store also sets isUpload. uvid keeps its previous value when the list entry
			// has no uvid key.
			isUpload=false;
			isAddVip=false;
			isMyVip = true;
			vipImageSrc = SystemUtil.isStrNull(mapList.get(position).get("vipimagesrc"));
			if (mapList.get(position).containsKey("uvid")) {
				uvid =SystemUtil.isStrNull(mapList.get(position).get("uvid"));
			}
			map = myVipDBHelper.loadByimageSrc(vipImageSrc,uvid);
			if (map.get("vipimagesrc") == null || "".equals(map.get("vipimagesrc"))) {
				map = addMyVipDBHelper.loadByimageSrc(mImageIds[position],currentUserDBHelper.getCurrentUserName());
				if (map.get("vipimagesrc") == null || "".equals(map.get("vipimagesrc"))) {
					map = userUploadVipDBHelper.loadByimageSrc(vipImageSrc);
					isUpload=true;
				}
				isAddVip=true;
				isMyVip = false;
			}
			if(!(map.get("mname").toString() == null
					|| "".equals(map.get("mname").toString()) || "null"
					.equals(map.get("mname").toString()))){
				mName=map.get("mname").toString();
			}else{
				mName="";
			}
			// 序列化Vip
			if(map.size()>0){
				// userVip is rebuilt only from a non-empty record; an empty map leaves the
				// previous card's userVip in place.
				userVip=myVipDBHelper.stringAtoObjecta(map);
			}
			// Location and template fields are refreshed only for own cards; other cards keep the
			// values of the last own card.
			if(isMyVip){
				latitude=SystemUtil.isDNull(SystemUtil.isDoubleNull(map.get("latitude")));
				longitude=SystemUtil.isDNull(SystemUtil.isDoubleNull(map.get("longitude")));
				location=map.get("location").toString();
				addressname=SystemUtil.isStrNull(map.get("mname"));

				xmlPath=SystemUtil.convertString(map.get("xmlpath"));
				vipXml=SystemUtil.convertString(map.get("vipxml"));	
			}
			// Button visibility depends on isMyVip, so it is recomputed once the flags above are
			// settled.
			setEditVipButton();
	  }
 
	/**
	 * For own cards, shows the cached promotions for the card's mcid. When none are cached, the
	 * banner is hidden and a MerchantPromotionHandler receives message 0 with the merchant id and
	 * position; it reports back through refreshHandler. For other cards the list is cleared and
	 * the banner hidden.
	 */
	public void isAdv() {

		if (isMyVip){		
			promotionMapList.clear();
			//从数据库中获取广告信息
			promotionDBHelper.loadAll(promotionMapList,SystemUtil.isStrNull(map.get("mcid")));
			if(promotionMapList.size()==0){
				promotionshow.setPromotionvisibla(View.GONE);
				Vip vip=new Vip();
				//加载信息
				vip.setMcid(userVip.getMcid());
				vip.setLatitude(latitude);
				vip.setLongitude(longitude);
				MerchantPromotionHandler merchantPromotionHandler=new MerchantPromotionHandler(refreshHandler, vip,promotionDBHelper,context);
				merchantPromotionHandler.sendEmptyMessage(0);
			}else{
				promotionshow.setPromotionvisibla(View.VISIBLE);
				promotionshow.setPromotionList(promotionMapList);
			}
			
		}else{
			promotionMapList.clear();
			promotionshow.setPromotionvisibla(View.GONE);
		}
		
	}
	
    /**
     * 设置翻转的VIP卡
     * @param position
     * @param start
     * @param end
     */
	private void applyRotation(int position, float start, float end) {
		// First half of the flip: rotates from start to end degrees (0 to 90 here) about the
		// view's centre over 500 ms, speeding up. A 436 by 281 card turns about 218, 140.5. The
		// two halves differ only in their angles, their interpolators and the final boolean, which
		// is true here.
		final float centerX = imgView.getWidth() / 2.0f;
		final float centerY = imgView.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		imgView.startAnimation(rotation);
	}

	/**
	 * 前半段翻转结束后切换卡片正反面，并完成后半段翻转
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * Storing position in the shared mPosition makes LoadImage and the restore step of the
		 * next tap treat this card as the flipped one.
		 */
		private DisplayNextView(int position) {
			mPosition = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			final float centerX = imgView.getWidth() / 2.0f;
			final float centerY = imgView.getHeight() / 2.0f;

			// isBacks entries start null, and true means the back is showing. This branch
			// therefore turns the card to its front: the adapter view reloads its front image and
			// the clock and logo are hidden.
			if (isBacks[mPosition] != null
					&& !"".equals(isBacks[mPosition])
					&& isBacks[mPosition]) {
				//释放资源
				imageAdapter.vipImageViews[mPosition]
						.cleanCache();
				imageAdapter.vipImageViews[mPosition]
						.getImageFromUrl();
				isBacks[mPosition] = false;

				try {
					timeDialital.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);

				} catch (Exception e) {

				}

			} else {
				
				//自己添加VIP卡背面图片
				if(isAddVip&&(map.get("vipbackimagesrc")!=null&&!"".equals(map.get("vipbackimagesrc")))&&
						!"null".equals(map.get("vipbackimagesrc"))){
					// Added cards show the default card at once and then the back. Uploaded ones
					// load it in the background with DiscountImgTask; local ones decode the stored
					// path into backBitmap.
					bmp=PicUtil.readBitMap(context,R.drawable.default_card);
					imgView.setImageBitmap(bmp);	
					if(isUpload){
						new DiscountImgTask().execute(map.get("vipbackimagesrc"));
					}else{
					backBitmap = PicUtil.decodeFile(SystemUtil.isStrNull(map.get("vipbackimagesrc")));
						if(backBitmap!=null&&!backBitmap.isRecycled()){
							imgView.setImageBitmap(backBitmap);
						}
					}
				}else{	
					//显示背景图片
					bmp=PicUtil.readBitMap(context,R.drawable.default_card);
					imgView.setImageBitmap(bmp);
					//生成条形码显示背面
					if(isBacks[mPosition]==null||"".equals(isBacks[mPosition])
							||!isBacks[mPosition]){
						new LoadImage().start();
					}
				}
				// The flag is set before the background work finishes, so a second tap on the same
				// card flips to the front even while the back is still loading.
				isBacks[mPosition] = true;
				try {
					timeDialital.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					iv.setBackgroundResource(R.anim.viprotate);
					animationDrawable = (AnimationDrawable) iv
							.getBackground();
					animationDrawable.start();
				} catch (Exception e) {

				}

			}
			// Post the new 3D rotation to the container
			final Rotate3dAnimation rotation = new Rotate3dAnimation(-90.0f,
					0.0f, centerX, centerY, 310.0f, false);
			// Second half: turns from -90 to 0 degrees while slowing down, so the new face swings
			// in from edge-on to flat.
			rotation.setDuration(500);
			rotation.setInterpolator(new DecelerateInterpolator());
			imgView.startAnimation(rotation);
			// backImage receives the record only for own cards.
			if(isMyVip)
			myVipDBHelper.backImage(map);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * 本地生成条形码
	 */
	public class LoadImage extends Thread {
		// 生成条形码背面图片并缩小读取后交给UI显示
		@Override
		public void run() {
			Looper.prepare();
			try {
				// The cache name comes from the part of the card image path after /static/.
				// Example: a path ending /static/shop/front.png with uvid 7 maps to
				// cacheDir/shop/backBit7front.png. The file is drawn only once, from the
				// barcode_card template with zipcode, or with vnumber when zipcode is empty; later
				// flips reuse it.
				String[] ss=mImageIds[mPosition].split("/static/")[1].split("/");
				File backBitFile=new File(cacheDir+"/"+ss[0]+"/"+"backBit"+ map.get("uvid").toString()+ss[1]);
				if(!backBitFile.exists()){
				Bitmap bitmap = PicUtil.readBitMap(UserVIPImageActivity.this, R.drawable.barcode_card);			
				if(SystemUtil.isNullJudge(map.get("zipcode"))){
					PicUtil.drawTextAndBarcodeAtBitmap(bitmap,SystemUtil.isStrNull(map.get("zipcode")),
							SystemUtil.isStrNull(map.get("zipcode")),
							SystemUtil.isStrNull(map.get("barcodetype")),backBitFile);
				}else{
					PicUtil.drawTextAndBarcodeAtBitmap(bitmap,SystemUtil.isStrNull(map.get("vnumber")),
							SystemUtil.isStrNull(map.get("vnumber")),
							SystemUtil.isStrNull(map.get("barcodetype")),backBitFile);
				}
				}
				// 根据自定义路径实例化文件输入流
				FileInputStream is = new FileInputStream(backBitFile);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// inSampleSize 3 decodes at a third of the width and height, about a ninth of the
				// pixels; a 900 by 600 image becomes 300 by 200.
				opts.inSampleSize=3;
				BufferedInputStream bIs = new BufferedInputStream(is);
				//生成图片的缩略图,过大会OOM
			    backBitmap = BitmapFactory.decodeStream(bIs, null, opts);
				is.close();
				// showImg was created on the main thread, so the bitmap is set on imgView there
				// and not on this worker.
				Message message = showImg.obtainMessage(0,backBitmap);
				showImg.sendMessage(message);
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}


	/**
	 * 刷新公告栏信息和Vi详细界面的信息
	 */
	Handler contentHandler = new Handler() {
		// Receives the RefreshDate result for a recommended card that is not stored yet. It
		// normally reads the data string as the new image path and refreshes through setContent.
		// If that throws, what 1 still refreshes, while what 0 shows a network error and closes
		// the screen.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Bundle bundle = msg.getData();
				vipImageSrc=(String)(bundle.getSerializable("data"));					
				//刷新
				setContent(selected);
			}catch(Exception e){
				if(msg.what==1){
					//直接跳转到刷新界面
					setContent(selected);
				}else if(msg.what==0){
					Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					finish();
				}

			}

		}

	};
	/**
	 * 公告栏更新
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Runs after MerchantPromotionHandler has stored promotions; it reloads them for
				// the current card's mcid into the banner list.
				promotionMapList.clear();
				//从数据库获取返回记录
				promotionDBHelper.loadAll(promotionMapList, SystemUtil.isStrNull(userVip.getMcid()));
				promotionshow.setPromotionList(promotionMapList);

			}catch(Exception e){
				e.printStackTrace();
			}


		}

	};

	/**
	 * 显示生成的VIP卡背面图片
	 */
	Handler showImg = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The decoded back replaces bmp, so it is recycled on the next restore or in finish.
			bmp = (Bitmap) msg.obj;
			if(bmp!=null&&!bmp.isRecycled()){
				imgView.setImageBitmap(bmp);
			}
		}
	};
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Portrait selection. For own-list cards it calls setContent directly. For recommended
			// cards, the entry's uvid is checked in the own-card store: if present, setContent
			// runs; if absent, requestData fetches it and answers through contentHandler.
			selected = position;
			if(type!=null){
				try {
					if (mapList.get(position).containsKey("uvid")) {
						uvid = SystemUtil.isStrNull(mapList.get(position).get("uvid"));
					}
					if(myVipDBHelper.countUvid(uvid)>0){
						setContent(selected);
					}else{
						// 更新 
						requestData();
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}else{
				setContent(selected);
			}

		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * 跳转到重新申请VIP页面
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reapplying needs a non-empty vid. vid is sent both as text and as a parsed int, and
			// mcid as a parsed int.
			if(!"".equals(SystemUtil.isStrNull(map.get("vid")))){
				Intent intent = new Intent();
				intent.setClass(UserVIPImageActivity.this,
						UserVipApplyActivity.class);
				intent.putExtra("showmsgString", SystemUtil.isStrNull(map.get("showmsg")));
				intent.putExtra("vidString", SystemUtil.isStrNull(map.get("vid")));
				intent.putExtra("vid", Integer
						.parseInt(SystemUtil.isStringNull(map.get("vid"))));
				intent.putExtra("uid", currentUserDBHelper.getCurrentUid());
				intent.putExtra("vname",SystemUtil.isStrNull(map.get("vname")));
				intent.putExtra("aid", SystemUtil.isStrNull(map.get("aid")));
				intent.putExtra("mcid", Integer.parseInt(SystemUtil.isStringNull(map.get("mcid"))));
				intent.putExtra("img", SystemUtil.isStrNull(map.get("vipimagesrc")));
				intent.putExtra("showmessage",SystemUtil.isStrNull(map.get("showmessage")));
				intent.putExtra("uvid", SystemUtil.isStrNull(map.get("uvid")));
				intent.putExtra("afresh", "true");
				startActivity(intent);
			}
		}
	};
	
	protected void requestData() {
		// RefreshDate receives the recommendation type, the uid and uvid, and contentHandler,
		// which receives its result.
		RefreshDate.Handler(type, contentHandler, getApplicationContext(),currentUserDBHelper.getCurrentUid(),uvid);
	}

	/**
	 * 加载上传VIP卡的背面图片
	 */
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {

		/**
		 * 后台线程中读取图片
		 * 
		 * @param objects
		 *            第一个是图片的URL
		 */
		@Override
		protected Bitmap doInBackground(Object... objects) {
			// Runs away from the UI thread. It makes sure the .dwcache folder exists and passes it
			// to PicUtil.loadImageUrl with the URL; the result is also kept in backBitmap so it
			// can be recycled later.
			String objURL = (String) objects[0];
			String cacheDirs=PicUtil.makeDirs(UserVIPImageActivity.this, ".dwcache/").getAbsolutePath();
			// 读取网络图片
			backBitmap = PicUtil.loadImageUrl(cacheDirs,objURL);
			return backBitmap;
		}
		/**
		 * 在UI线程中显示结果，读取失败时显示默认卡片
		 * 			
		 * @param result
		 *            从doInBackground中返回的VIP背面BitMap对象
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result falls back to the default card image.
			if (null != result) {
				imgView.setImageBitmap(result);
			} else {
				bmp = PicUtil.readBitMap(context, R.drawable.default_card);
				imgView.setImageBitmap(bmp);
			}
		}

	}


	/**
	 * 重写系统退出键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only a first, non-repeated back press is forwarded, after the adapter is marked as
		// returning. Every key returns true, so all other keys are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// 退出当前Activty
				imageAdapter.isReturn = true;
				super.onKeyDown(keyCode, event);	
		}
		return true;
	}

	/**
	 * Activity 生命周期
	 */
	@Override
	public void finish() {
		// Releases resources after super.finish: stops myVipDBHelper and the banner, clears the
		// adapter cache and recycles both bitmaps. The first exception is logged and the steps
		// after it are skipped.
		super.finish();
		
		try{
			myVipDBHelper.stop();
			promotionshow.stopPromotion();
			if(imageAdapter!=null){
				imageAdapter.cleanCache();
			}
			if(backBitmap!=null&&!backBitmap.isRecycled()){
				backBitmap.recycle();
				backBitmap=null;
			}
			if(bmp!=null&&!bmp.isRecycled()){
				bmp.recycle();
				bmp=null;
			}

		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called in place of a restart when the activity handles configuration changes itself.
		// Landscape swaps in the full-screen layout; portrait rebuilds the root with title()
		// before rebinding, because the landscape layout replaced it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreenVipView();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			title();
			setSmallVipView();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 自定向上生成目录
	 * @param context 执行程序停靠空间
	 * @param dirName 目录名
	 */
	private void makeDirs(Context context,String dirName){
		/* SD卡是否存在保持接口 */
			if(android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)){
				// External storage is used only when it is mounted; either way the folder is
				// created if it does not exist.
				cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),dirName);
			}else{
				cacheDir=context.getCacheDir();
			}
			//如果此目录不存在，那么自动生成目录 
			if(!cacheDir.exists())cacheDir.mkdirs();
	}

	/**
	 * 商家商铺信息对象
	 */
	class merchantNameHandler extends Handler implements
			XMPPCallbackInterface {
		/**
		 * Receives a packet that xmppCallback posted: the packet travels in a Bundle under the
		 * data key, so this work runs on the handler's looper.
		 */
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// On success, the same object is read as a MerchantListPacket, and a chat screen is
			// started for each merchant in the list, one after another.
			if (iqPacket.isSucceed()) {
				// 处理doSucceed
				MerchantListPacket ListPacket = (MerchantListPacket) bundle.getSerializable("data");
				if (ListPacket.getMerchantList().size() > 0) {
					final List<Merchant> merchantList = ListPacket
							.getMerchantList();
					for (int i = 0; i < merchantList.size(); i++) {
						Merchant merchant = merchantList.get(i);
						Intent intent = new Intent();
						intent.setClass(UserVIPImageActivity.this,
								UserRosterChatActivity.class);
						intent.putExtra("username", merchant.getUsername());					
						startActivity(intent);
					

					}
				}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Wraps the packet as a Serializable under data and posts it to this handler, moving
			// the callback onto its looper thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}
}
