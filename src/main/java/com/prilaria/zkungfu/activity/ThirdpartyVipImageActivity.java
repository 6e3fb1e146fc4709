/*
 * Shows one membership card, kept under the fixed key "zkungfu", and keeps it in step with a
 * server. onCreate builds the layout with title(), opens the SQLite helpers and calls
 * loadByMaoYeVip, which picks a UserVip from local tables and then calls showVipInfo and
 * setContent. setContent parses an XML template into module buttons (moduleBtn, moduleDef, advId)
 * and puts a TrednsView for the chosen module into infoLayout. requestData sends an XMPP query,
 * and VipHandler writes the reply back to the database and redraws the screen. Tapping the card
 * flips it to a full-screen barcode view, and tapping again rebuilds the main layout.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantPromotionDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.handler.MerchantPromotionHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.ThridpartyVipExtXmlParser;
import com.prilaria.zkungfu.xmpp.ApplyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.LoginXMPPClient;
import com.prilaria.zkungfu.xmpp.ThirdpartyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MyVipListPacket;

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
import org.jivesoftware.smack.packet.XMPPError;
import org.xmlpull.v1.XmlPullParser;

public class ThirdpartyVipImageActivity extends Activity {
	ProgressDialog proDialog;
	/**
	 * Shown by requestData; VipHandler and requestData's send-failure path dismiss it.
	 */
	ProgressDialog reshProDialog;
	Context context;
	DigitalClock timeDialital;
	/**
	 * The card on screen. loadByMaoYeVip sets it, and VipHandler overwrites it with the last entry
	 * of each server reply.
	 */
	UserVip userVip;
	ArrayList<WeakHashMap<String,Object>> mapList = new ArrayList<WeakHashMap<String,Object>>();
	/**
	 * Merchant row stored under "zkungfu". The apply button reads its "vid", and isAdv reads its
	 * "mcid".
	 */
	WeakHashMap<String,Object> map = new WeakHashMap<String,Object>();
	ImageView iv;
	LinearLayout infoLayout;
	LayoutInflater layoutinflate;
	CurrentUserDBHelper currentUserDBHelper;
	LinearLayout moduleLinearLayout;
	/**
	 * Module buttons keyed by their position in the template, counted from 0 by PullparsedXML.
	 */
	Map<Integer,Button> moduleBtn = new WeakHashMap<Integer, Button>();
	/**
	 * Same keys as moduleBtn; true marks a module whose default attribute is "true". setContent
	 * shows the first marked one it meets.
	 */
	Map<Integer,Boolean> moduleDef = new WeakHashMap<Integer, Boolean>();
	MyVipDBHelper myVipDBHelper;
	LinearLayout magazinelayout;
	Button vipShare;
	LinearLayout myLayout;
	MerchantPromotionDBHelper promotionDBHelper;
	Boolean ishaveapply =true;
	/**
	 * Template XML now in use. xmlInfo sets it, and parsedXmlContent replaces it with the default
	 * XML when parsing fails.
	 */
	File file = null;
	File userFile = null;
	/**
	 * True for grouped templates, where setContent builds the content for the selected module
	 * button. When false, PullparsedXML builds one TrednsView for the whole template.
	 */
	Boolean isGroup = true;
	/**
	 * Content view for the current module. It is emptied and replaced each time a module is shown,
	 * so it must never be null.
	 */
	TrednsView tredns;
	/**
	 * Set by makeDirs; LoadImage writes the generated barcode card image under it.
	 */
	private File cacheDir;
	private ArrayList<WeakHashMap<String, Object>> promotionMapList = new ArrayList<WeakHashMap<String,Object>>();
	/**
	 * Barcode card decoded by LoadImage. It is recycled before each new flip and in finish.
	 */
	private Bitmap backBitmap;
	PromotionShow promotionshow;
	RelativeLayout promotionrelative;
	TextView promotionDesc;
	String[] promotionImageURL;
	MerchantVipDBHelper merchantVipDBHelper;
	/**
	 * Target width in pixels for the card face that DiscountImgTask scales.
	 */
	int imgwidth = 320;
    Bitmap protBmp = null;
    //列出启用活动菜单
    int advId = 0;
    LoginXMPPClient loginXMPPClient;
    TextView textName;
    
	/**
	 * title() must run before loadByMaoYeVip, because showVipInfo writes to the views that title()
	 * looks up. The helpers must also exist before that call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// When the flag is not set, a background re-login runs first. Its result reaches handler,
		// which only requests data if isRequest is set by then.
		if(!DWConstantVariable.isFinish) {
			loginXMPPClient = new LoginXMPPClient(context);
			loginThread.start();
		} 

		// Placeholder, so the removeAllViews calls in xmlInfo and setContent have a target before
		// any module has been shown.
		tredns = new TrednsView(context);
		makeDirs(context,".dwcache/");		
		title();
		myVipDBHelper = new MyVipDBHelper(this, "uservipDBHelper", null, DWConstants.SQLLite_VERSION);
		currentUserDBHelper = new CurrentUserDBHelper(this, "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		merchantVipDBHelper = new MerchantVipDBHelper(this,"merchantsVipDBHelper",null,DWConstants.SQLLite_VERSION);
		promotionDBHelper = new MerchantPromotionDBHelper(this,"merchantpromotionDBHelper",null,DWConstants.SQLLite_VERSION);
		
		loadByMaoYeVip();
	}
	
	/**
	 * Looks up the merchant row, then prefers the current user's stored card for that vid, then
	 * the card stored under "zkungfu", then the merchant row itself. If the vid check fails,
	 * userVip is left as it was. If there is no merchant row, one is seeded, reloaded and shown,
	 * and isRequest is set so the next trigger fetches real data from the server.
	 */
	public void loadByMaoYeVip() {
		map = merchantVipDBHelper.loadByUserName("zkungfu");
		if(map.size() > 0 ) {
			if(SystemUtil.isNullJudge(map.get("vid"))) {
				new WeakHashMap<String,Object>();
				WeakHashMap<String,Object> vipMap = myVipDBHelper.loadByUserName(currentUserDBHelper.getCurrentUserName(),map.get("vid").toString());
		
				// Example: the signed-in user has no row for this vid, so the copy saved under
				// "zkungfu" is tried next.
				if(vipMap.size() == 0) {
					vipMap = myVipDBHelper.loadByUserName("zkungfu",map.get("vid").toString());
				}
				if(vipMap.size() > 0) {
					userVip = myVipDBHelper.stringAtoObjecta(vipMap);
				} else {
					userVip = merchantVipDBHelper.stringAtoObjecta(map);
				}
			}
			
		} else {
			// saveMaoyeVip seeds the row, so the reload on the next line finds data to build
			// userVip from.
			merchantVipDBHelper.saveMaoyeVip();
			map = merchantVipDBHelper.loadByUserName("zkungfu");
			userVip = merchantVipDBHelper.stringAtoObjecta(map);
			isRequest = true;
		}

		// Both calls run in every branch, so the screen is redrawn even when userVip did not
		// change.
		showVipInfo(userVip);
		setContent();
	}
	
	
	/**
	 * Trace: a seed card was just created and the finish flag is set. This clears the flag and
	 * posts message 0, so handler calls requestData once. onResume runs next, sees the flag
	 * already cleared and skips its own refresh.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(isRequest && DWConstantVariable.isFinish) {
			DWConstantVariable.isFinish = false;
			new Thread(){
				public void run() {
					super.run();
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
	}
	
	/**
	 * Three cases. An advertisement push only reloads local data. A finish flag reloads and also
	 * queries the server. Otherwise the server is queried only when exisVip reports that no card
	 * is stored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(DWConstantVariable.isAdvPush) {
			DWConstantVariable.isAdvPush = false;
			loadByMaoYeVip();
		} else if(DWConstantVariable.isFinish) {
			DWConstantVariable.isFinish = false;
			loadByMaoYeVip();
			requestData();
		} else {
			boolean isexisVip = merchantVipDBHelper.exisVip();
			if(!isexisVip) {
				loadByMaoYeVip();
				requestData();
			}
		}
	}
	
	/**
	 * Runs reStarLogin off the UI thread. It sends message 0 on success and 1 on failure; handler
	 * acts only on 0.
	 */
	Thread loginThread = new Thread(){
		public void run() {
			super.run();
			boolean isLogin = loginXMPPClient.reStarLogin();
			if (isLogin) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}

		};
	};
	
	/**
	 * Created on the UI thread, so requestData runs there. Clearing isRequest after the call means
	 * repeated 0 messages, from login and from onStart, trigger only one request. If requestData
	 * throws, isRequest stays set.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				try {
					if (isRequest) {
						requestData();
						isRequest = false;
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		};
	};
	
	Bitmap resultBmp;
	ImageView vipImageView;
	TextView vipVnumber;
	Button bandingBtn;
	ImageView imagestatus;
	/**
	 * Shows the bundled card art at once, then DiscountImgTask replaces it with the downloaded
	 * image. The button text set here decides what bingingClickListener does: refresh for "D"
	 * (under audit) and "A", reapply for "R" (failed), apply when there is no card record.
	 */
	void showVipInfo(UserVip userVip) {
		if(userVip != null) {
			resultBmp = PicUtil.readBitMap(this, R.drawable.zkungfu_vip);
			vipImageView.setImageBitmap(resultBmp);
        	
			new DiscountImgTask().execute(SystemUtil.getImageSrc(userVip.getImageSrc()));

			// A null or zero uvid means the user holds no card record, which leads to the apply
			// branch below.
			if(userVip.getUvid() != null && userVip.getUvid() != 0) {
				if(userVip.getRecStatus().equals("D")) {
					bandingBtn.setText(getString(R.string.zkung_refresh));
					imagestatus.setBackgroundResource(R.drawable.acard_vip_audit);
				} else if(userVip.getRecStatus().equals("R")) {
					bandingBtn.setText(getString(R.string.zkung_reapply));    
					imagestatus.setBackgroundResource(R.drawable.acard_vip_fail);
				} else if(userVip.getRecStatus().equals("A")) {
					bandingBtn.setText(getString(R.string.zkung_refresh));   
					imagestatus.setBackgroundDrawable(null);
					
					if(SystemUtil.isNullJudge(userVip.getVnumber())) {
						vipVnumber.setVisibility(View.VISIBLE);						
						vipVnumber.setText(getString(R.string.vip_no)+userVip.getVnumber());
						
						userVip.setVnumber(userVip.getVnumber());						
					}else {
						vipVnumber.setVisibility(View.GONE);
					}
					
					// The ext parser returns alternating entries. The loop steps by two and joins
					// entry i's "title" with entry i+1's "value". Example: [title A, value 1,
					// title B, value 2] gives "A1\nB2\n".
					if(SystemUtil.isNullJudge(userVip.getExt())) {
						StringBuffer info = new StringBuffer("");
						ArrayList<WeakHashMap<String,String>> vipInfoMapList = new ArrayList<WeakHashMap<String,String>>();
						ThridpartyVipExtXmlParser xmlParser = new ThridpartyVipExtXmlParser(SystemUtil.isStrNull(userVip.getExt()));
						vipInfoMapList = xmlParser.getMapList();
						for(int i=0;i<vipInfoMapList.size();i++,i++) {
							info.append((String)vipInfoMapList.get(i).get("title")+SystemUtil.isTypeNull(vipInfoMapList.get(i+1).get("value")));
							info.append("\n");
						}
					}
				}
			} else {
				// No card record: clears the number and status badge and offers apply.
				vipVnumber.setText(null);
				vipVnumber.setVisibility(View.GONE);
				imagestatus.setBackgroundDrawable(null);
				bandingBtn.setText(getString(R.string.zkung_apply));    
				
			}
		}
	}
	
	/**
	 * Wraps the inflated maoye_vip layout in a vertical LinearLayout and makes it the content. It
	 * then refreshes every view field. It runs again when leaving the full-screen view, because
	 * those fields would otherwise still point at the replaced layout.
	 */
	void title() {
		myLayout = new LinearLayout(this);		
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.maoye_vip,null);
		myLayout.addView(topHead);
		setContentView(myLayout);
		
		infoLayout = (LinearLayout)findViewById(R.id.info_layout);
		moduleLinearLayout = (LinearLayout)findViewById(R.id.module_layout);
		promotionshow = (PromotionShow)findViewById(R.id.promotion_show);
		promotionrelative = (RelativeLayout)findViewById(R.id.promotionshowrelation);
		// The promotion strip is sized to the full display width.
		promotionshow.setimgWidth(getWindowManager().getDefaultDisplay().getWidth());
		vipVnumber = (TextView)findViewById(R.id.vip_number);
		
		textName = (TextView)findViewById(R.id.vip_vname);
		bandingBtn = (Button)findViewById(R.id.vip_apply);
		vipImageView = (ImageView)findViewById(R.id.vip_image);
		vipShare = (Button)findViewById(R.id.vip_share);
		
		bandingBtn.setOnClickListener(bingingClickListener);	
		imagestatus = (ImageView)findViewById(R.id.vip_status);
		magazinelayout = (LinearLayout)findViewById(R.id.magazinelayout);
		
		// The full-screen card opens only when the card has a number to show.
		vipImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemUtil.isNullJudge(userVip.getVnumber())) {
					setFullScreenVipView();
				}
			}
		});
		
		// Passes the merchant name, card name, vid and image URL to PartakeActivity, with the
		// fixed type "1" and share "3".
		vipShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PartakeActivity.class);
				intent.putExtra("merchantName", userVip.getMname());
				intent.putExtra("merchantinfo", userVip.getVname());
				intent.putExtra("upid", SystemUtil.isStrNull(userVip.getVid()));
				intent.putExtra("type", "1");
				intent.putExtra("share", "3");
				String http = SystemUtil.getImageSrc(userVip.getImageSrc());
				intent.putExtra("url", http);
				startActivity(intent);
			}
		});
		
	}
	
	ImageView backImage;
	AnimationDrawable animationDrawable;
	/**
	 * Replaces the whole content with the detail layout, so backImage and the other fields now
	 * refer to that layout. Tapping the image calls title, showVipInfo and setContent in that
	 * order to rebuild the main screen. Old barcode bitmaps are recycled before the flip loads new
	 * ones.
	 */
	void setFullScreenVipView() {
		setContentView(R.layout.thridvipdetaill);		
		backImage=(ImageView) findViewById(R.id.vip_image);
		timeDialital = (DigitalClock) findViewById(R.id.now_time);
		iv = (ImageView)findViewById(R.id.image_logo);
		// The logo stays hidden while its frame animation runs.
		iv.setVisibility(View.GONE);
		iv.setBackgroundResource(R.anim.viprotate);
		
		animationDrawable = (AnimationDrawable)iv.getBackground();
		animationDrawable.start();
		
		backImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				title();
				showVipInfo(userVip);
				setContent();
			}
		});
		
		
		if (backBitmap != null && !backBitmap.isRecycled()) {			
			backBitmap.recycle();
			backBitmap = null;
		}
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		
		applyRotation(0, 90);
	}
	
	/**
	 * Turns backImage about its own centre, with a depth of 310. Each half lasts 500 ms and speeds
	 * up, and DisplayNextView takes over when it ends.
	 */
	private void applyRotation(float start , float end ) {
		
		float centerX =backImage.getWidth() / 2.0f;
		float centerY =backImage.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		
		backImage.startAnimation(rotation);
		
	}
	
	/**
	 * Splits on commas: "12,34" gives ["12","34"], and "" gives one empty element.
	 */
	private String[] getUvid(String uvid){
		return uvid.split(",");
	}
	
	/**
	 * At 90 degrees the card is edge-on, so swapping the picture here is not seen. The default
	 * card is shown while LoadImage builds the barcode card in the background. The second half
	 * then turns from -90 back to 0 and slows down.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			
			float centerX = backImage.getWidth() / 2.0f;
			float centerY = backImage.getHeight() / 2.0f;
			
				// 先显示默认卡面，条码卡面在后台线程中加载
				bmp = PicUtil.readBitMap(context, R.drawable.default_card);
				
				backImage.setImageBitmap(bmp);
			
				new LoadImage().start();
				
			
			Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setInterpolator(new DecelerateInterpolator());
			
			backImage.startAnimation(rotation);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Releases the three bitmaps this screen may hold once the activity is finishing. Any error is
	 * only logged.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			if (resultBmp != null && !resultBmp.isRecycled()) {
				resultBmp.recycle();
				resultBmp = null;
			}

			if (backBitmap != null && !backBitmap.isRecycled()) {
				backBitmap.recycle();
				backBitmap = null;
			}

			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * With external storage mounted, this gives <external storage>/.dwcache/; otherwise it gives
	 * the app's cache directory. mkdirs also creates any missing parents.
	 */
	private void makeDirs(Context context, String path){
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			cacheDir = new File(Environment.getExternalStorageDirectory(),path);
		}else{
			cacheDir=context.getCacheDir();
		}
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
	}
	
	/**
	 * xmlInfo first rebuilds the buttons from the template. For a grouped template, the first
	 * default-marked module found gets the highlight and a fresh TrednsView; if none is marked,
	 * module 0 does. A non-grouped template has its content built inside PullparsedXML, so nothing
	 * more happens here.
	 */
	void setContent() {
		//获取module
		try{
			xmlInfo();			
		}catch(Exception e) {
			SystemUtil.Log(e);
		}
		
		try {
			
			if (isGroup) {
				Boolean bool = true;
				// WeakHashMap key order is not insertion order, so "first default found" follows
				// the map's own iteration order.
				Set<Integer> set = moduleDef.keySet();
				Iterator<Integer> it = set.iterator();
				while (it.hasNext()) {
					int i = it.next();
					if (!moduleDef.get(i)) continue;
					
					bool = false;
					moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
					tredns.removeAllViews();
					
					
					tredns = new TrednsView(context, userVip, file, moduleBtn.get(i).getId(),true, userVip.getLatitude(),
							userVip.getLongitude(), userVip.getLocation(), userVip.getMname(), userVip.getXmlPath(),false,true, magazinelayout);
					tredns.setOrientation(LinearLayout.VERTICAL);

					if (i == advId) isAdv();
					else promotionshow.setPromotionvisibla(8);

					infoLayout.addView(tredns);
					
					break;
				}
				
				if (bool) {
					moduleBtn.get(0).setBackgroundResource(R.drawable.btn1);
					tredns.removeAllViews();
					
					tredns = new TrednsView(context, userVip, file, moduleBtn.get(0).getId(),true, userVip.getLatitude(), 
							userVip.getLongitude(), userVip.getLocation(), userVip.getMname(), userVip.getXmlPath(),false,true, magazinelayout);
					tredns.setOrientation(LinearLayout.VERTICAL);
					
					if (advId == 0) isAdv(); 
					else promotionshow.setPromotionvisibla(8);

					infoLayout.addView(tredns);
				}
				return;
			}
		}catch(Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Set when a card had to be seeded locally; handler consumes it once.
	 */
	Boolean isRequest = false;
	/**
	 * With a vipxml URL on the card, the file comes from SetUrlXmlUtil and mHandler parses again
	 * and shows the default module when it receives message 0. Without one, the default XML is
	 * used.
	 */
	void xmlInfo() {
		
		// Built on the UI thread, so the reparse it triggers also runs there.
		Handler mHandler = new Handler() {	
			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==0 && file != null) {
					moduleLinearLayout.removeAllViews();
					tredns.removeAllViews();
					try{
						parsedXmlContent(file,"","");
						// The downloaded template is now on disk, so setContent reads it and shows
						// its default module again.
						setContent();
					}catch(Exception e) {
						SystemUtil.Log(e);
					}
				}
				super.handleMessage(msg);
			}
		};
		
		try {
			if(SystemUtil.isNullJudge(userVip.getVipxml())) {
				file = SetUrlXmlUtil.setXmlForVIP(context, SystemUtil.getImageSrc(userVip.getVipxml()), mHandler, "zkungfu");
			} else {
				file = SetUrlXmlUtil.setDefaultXml(context, "zkungfu");
			}
			
			// Clearing the old buttons and content first keeps repeated parses from stacking
			// buttons in moduleLinearLayout. moduleBtn entries are overwritten by index.
			if(file!= null) {
				moduleLinearLayout.removeAllViews();
				tredns.removeAllViews();
				
				parsedXmlContent(file,"","");
			}
		} catch(Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Returns true when xml parses. On any failure it logs the error, switches file to the default
	 * XML and parses that, returning false. If the default also fails, its exception reaches the
	 * caller.
	 */
	public boolean parsedXmlContent(File xml, String path,String localPath) throws Exception {
		boolean z = false;
		try {
			PullparsedXML(xml);
			z = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			file=null;
			file = SetUrlXmlUtil.setDefaultXml(context, "zkungfu");
			PullparsedXML(file);
			z = false;
		}
		return z;
	}
	
	/**
	 * Reads start tags in document order. A vip tag sets isGroup from its style attribute, and
	 * isGroup is reset to true on every call. Example: three grouped modules with default="TRUE"
	 * on the second give buttons 0, 1, 2 and moduleDef {0:false, 1:true, 2:false}.
	 */
	public void PullparsedXML(File xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		//解析的数据源为传入文件对应的InputStream
		InputStream is = new FileInputStream(xml);
		parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

		int i = 0;

		int event = parser.getEventType(); // 产生第一个事件
		
		//是否分组
		isGroup = true;
	
		while (event != XmlPullParser.END_DOCUMENT) { // 判断是否已经到了文档的结尾
			switch (event) {
			case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
				break;
			case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
				if ("vip".equals(parser.getName())) {
					//判断是否是分组的
					if (parser.getAttributeValue("", "style").equals("group")) {
						isGroup = true;
					} else {
						isGroup = false;
					}
				}
				
				// Module tags read before the vip tag use the value reset at the top, which is
				// true.
				if (isGroup) {
					if ("module".equals(parser.getName())) {
						Button btn = new Button(this);
						
						int hight = (int) getResources().getDimension(R.dimen.btn_hight);
						btn.setHeight(hight );
						btn.setPadding(3, 3, 3, 3);
						btn.setTextSize(12);
						
						moduleBtn.put(i, btn);
						
						// The default check ignores case, so "TRUE" and "True" also count.
						if (parser.getAttributeValue("", "default") != null && "true".equals(parser.getAttributeValue("", "default").toLowerCase())) {
							moduleDef.put(i, true);
							moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
						} else {
							moduleDef.put(i, false);
							moduleBtn.get(i).setBackgroundResource(R.drawable.btn);
						}

						// getAttributeValue(0) reads the first attribute by position, so a
						// module's title must be its first attribute for both this match and the
						// button text.
						if ("\u6d3b\u52a8".equals(parser.getAttributeValue(0))) {
							advId = i;
						}
						
						btnClick(i);
						
 						LinearLayout.LayoutParams advlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
 						advlayout.height = hight;
 						advlayout.weight = (float) 0.25;
 						moduleBtn.get(i).setTextSize(13.0f);
 						moduleBtn.get(i).setText(parser.getAttributeValue(0));
 						// The button id equals its index, and TrednsView receives that id as the
 						// module to show.
 						moduleBtn.get(i).setId(i);
 						moduleBtn.get(i).setSingleLine(true);
						
						moduleLinearLayout.addView(moduleBtn.get(i), advlayout);

						i++;
					}
				} else {
					if ("module".equals(parser.getName())) {
						// Non-grouped templates only count their modules; the count i is passed to
						// TrednsView below.
						i++;
					}
				}
				
				break;
			case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件
				break;
			}
			event = parser.next(); // 进入下一个元素并触发相应事件
		}
		
		if (!isGroup) {
			isGroup = false;
			tredns.removeAllViews();
			
			tredns = new TrednsView(context, userVip, file, true, userVip.getLatitude(), 
					userVip.getLongitude(), userVip.getLocation(), userVip.getMname(), isGroup, i, userVip.getVipxml(),false,true, magazinelayout);
			tredns.setOrientation(LinearLayout.VERTICAL);
			
			infoLayout.addView(tredns);
		}
	}
	
	/**
	 * id is captured per button. A click highlights only this button, replaces tredns with this
	 * module's content, and shows promotions only for the advId module. For any other module it
	 * hides the promotion strip and magazinelayout.
	 */
	void btnClick(int id) {
		moduleBtn.get(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set<Integer> set = moduleBtn.keySet();
				Iterator<Integer> it = set.iterator();
				while (it.hasNext()) {
					int i = it.next();
					if (i == id) {
						moduleBtn.get(i).setBackgroundResource(R.drawable.btn1);
					} else {
						moduleBtn.get(i).setBackgroundResource(R.drawable.btn);
					}
				}
				
				try {
					tredns.removeAllViews();
					tredns = new TrednsView(context,userVip, file, moduleBtn.get(id).getId(), 
							true, userVip.getLatitude(),userVip.getLongitude(), userVip.getLocation(), userVip.getMname(), userVip.getXmlPath(),false,true, magazinelayout);
					tredns.setOrientation(LinearLayout.VERTICAL);
					
					if(id == advId) {
						isAdv();
					} else {
						promotionshow.setPromotionvisibla(8);
						magazinelayout.setVisibility(View.GONE);
					}
					
					infoLayout.addView(tredns);				
				}catch(Exception e) {
					SystemUtil.Log(e);
				}					 
			}
		});
	}
	
	/**
	 * The action depends on the label showVipInfo set. Refresh queries the server. Otherwise a
	 * login is required: no stored name or password, or a name equal to the device ID from
	 * getDeviceId, leads to a dialog that opens LoginActivity.
	 */
	View.OnClickListener bingingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				if(bandingBtn.getText().equals(getString(R.string.zkung_refresh))) { 
					requestData();
				} else {
					Intent intent;
					TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					String userNumber = tm.getDeviceId();
					
					if(currentUserDBHelper.getCurrentUserName() == null || currentUserDBHelper.getCurrentUserPwd() == null || currentUserDBHelper.getCurrentUserName().equals(userNumber)) {
						new AlertDialog.Builder(ThirdpartyVipImageActivity.this).setMessage(
								ThirdpartyVipImageActivity.this.getString(R.string.buy_vip_tips))
								.setTitle(ThirdpartyVipImageActivity.this.getString(R.string.login_dialog_tips))
								.setPositiveButton(ThirdpartyVipImageActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											Intent intent = new Intent();
								        	intent.setClass(ThirdpartyVipImageActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								        	startActivity(intent);
										} catch (Exception e) {
											SystemUtil.Log(e);
										}
									}
								}).setNegativeButton(ThirdpartyVipImageActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
					} else {
						// Reapply opens UserVipApplyActivity with the current card's details and
						// afresh "true", but only when the merchant row has a vid.
						if(bandingBtn.getText().equals(getString(R.string.zkung_reapply))) {
							if(!"".equals(SystemUtil.isStrNull(map.get("vid")))) {
								intent = new Intent();
								intent.setClass(ThirdpartyVipImageActivity.this, UserVipApplyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("showmsgString", userVip.getShowmsg());
								intent.putExtra("vidString", SystemUtil.isStrNull(userVip.getVid()));
								intent.putExtra("vid", Integer.parseInt(SystemUtil.isStringNull(userVip.getVid())));
								intent.putExtra("uid", currentUserDBHelper.getCurrentUid());
								intent.putExtra("vname", SystemUtil.isStrNull(userVip.getVname()));
								intent.putExtra("aid", SystemUtil.isStrNull(userVip.getAid()));
								intent.putExtra("mcid", Integer.parseInt(SystemUtil.isStringNull(userVip.getMcid())));
								intent.putExtra("img", SystemUtil.isStrNull(userVip.getImageSrc()));
								intent.putExtra("showmessage", SystemUtil.isStrNull(userVip.getShowmessage()));
								intent.putExtra("uvid", SystemUtil.isStrNull(userVip.getUvid()));
								intent.putExtra("afresh", "true");
								intent.putExtra("isfirst", "true");
								startActivity(intent);
							}
						} else {
							if(userVip != null ){
								// Apply: if the merchant defines showmsg text, the user fills in
								// the apply form. Otherwise the request goes straight over XMPP,
								// with ApplyVipHandler receiving the answer.
								String showmsgString = merchantVipDBHelper.getShowmsg(SystemUtil.isStringNull(userVip.getVid()));
								if(showmsgString.length() != 0) {
									intent = new Intent();
									intent.setClass(ThirdpartyVipImageActivity.this, UserVipApplyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("showmsgString", showmsgString);
									intent.putExtra("vidString", SystemUtil.convertString(userVip.getVid()));
									intent.putExtra("vid", SystemUtil.isIntNull(SystemUtil.isStringNull(userVip.getVid())));
									intent.putExtra("uid", SystemUtil.isIntNull(SystemUtil.isStringNull(currentUserDBHelper.getCurrentUid())));
									intent.putExtra("vname", SystemUtil.isStrNull(userVip.getVname()));
									intent.putExtra("aid", SystemUtil.isStrNull(userVip.getAid()));
									intent.putExtra("mcid", SystemUtil.isIntNull(SystemUtil.isStringNull(userVip.getMcid())));
							        intent.putExtra("selected", 0);
									intent.putExtra("vway", 0);
									intent.putExtra("position", 0);
									intent.putExtra("vidstringbanding", SystemUtil.isIntNull(SystemUtil.isStringNull(userVip.getVid())));
									intent.putExtra("img", SystemUtil.getImageSrc(userVip.getImageSrc().toString()));
									intent.putExtra("isfirst", "true");
									startActivity(intent);
								} else {
									XMPPCallbackInterface callback = new ApplyVipHandler();
									ApplyVipXMPPClient applyVipXMPPClient = new ApplyVipXMPPClient(SystemUtil.isIntNull(SystemUtil.isStringNull(userVip.getVid())), 
											SystemUtil.isIntNull(SystemUtil.isStringNull(currentUserDBHelper.getCurrentUid())), SystemUtil.isStrNull(userVip.getVname()), 
											SystemUtil.isIntNull(SystemUtil.isStringNull(userVip.getVid())), SystemUtil.isIntNull(SystemUtil.isStringNull(userVip.getMcid())), "", callback, "");
									
									// handle returns false when the request could not be sent; the
									// user sees a network error.
									if(!applyVipXMPPClient.handle(context)) {
										Toast.makeText(ThirdpartyVipImageActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
										if(proDialog != null) {
											proDialog.dismiss();
										}
									}
								}
							}
					}	
				}
			}
		}
	};

	/**
	 * xmppCallback copies the reply into a Bundle and posts it here, so the UI work runs on the
	 * handler's looper. Note that "data" true marks an error reply and false marks success.
	 */
	class ApplyVipHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			
			if(proDialog != null  && !ThirdpartyVipImageActivity.this.isFinishing()) {
				proDialog.dismiss();
			}
			
			if(!bundle.getBoolean("data")) {
				// On success the card's vid is marked applied locally, and the server is asked for
				// the updated card.
				merchantVipDBHelper.apply(userVip.getVid()+"");
				String uvid = bundle.getString("uvid");
				String[] ss = getUvid(uvid);
				
				// String.split never returns null, so a successful reply always leads to
				// requestData.
				if(ss != null) requestData();
			} else {
				Toast.makeText(ThirdpartyVipImageActivity.this, getString(R.string.apply_fail), Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			
			if(packet instanceof AndroidIQPacket) {
				AndroidIQPacket iq = (AndroidIQPacket) packet;
				String uvid = iq.getMessage();//结果信息
				data.putString("uvid", uvid);
			}
			
			XMPPError error = packet.getError();//错误信息
			if(error == null) {
				data.putBoolean("data", false);
			} else {
				data.putBoolean("data", true);
			}
			
			msg.setData(data);
			sendMessage(msg);
		}   
	}

	/**
	 * xmppCallback stores the packet under "data". handleMessage checks isSucceed through
	 * AndroidIQPacket, then reads the same object as MyVipListPacket. For each card it clears
	 * cached promotions for the merchant, saves or updates it in the user's table when it has a
	 * uvid, and replaces the "zkungfu" merchant row and card copy.
	 */
	class VipHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			if (iqPacket.isSucceed()) {    
				MyVipListPacket myVipListPacket = (MyVipListPacket)bundle.getSerializable("data");
				List<UserVip> vipList = myVipListPacket.getUserVipList();
				
				for (int i = 0; i < vipList.size(); i++) {
					userVip = vipList.get(i);
					promotionDBHelper.delete(SystemUtil.isStrNull(userVip.getMcid()));
					//判断对象里是否含有uvid，若不含有执行下面的merchant的商家，含有就执行下面的。
					if ( userVip.getUvid()!= null ) {
						boolean hasNoVip = myVipDBHelper.hasNoVip(Integer.toString(vipList.get(i).getUvid()), currentUserDBHelper.getCurrentUserName());
						if (hasNoVip) {
							myVipDBHelper.save(vipList.get(i), currentUserDBHelper.getCurrentUserName());
						} else {
							myVipDBHelper.updateVip(vipList.get(i), currentUserDBHelper.getCurrentUserName());
						}
						Vip vip = merchantVipDBHelper.stringAtoVip(userVip);
						merchantVipDBHelper.deleteMaoyeVip();
						merchantVipDBHelper.save(vip, "zkungfu");
						
						myVipDBHelper.save(userVip, "zkungfu");
					} else {
						Vip vip = merchantVipDBHelper.stringAtoVip(userVip);
						merchantVipDBHelper.deleteMaoyeVip();
						merchantVipDBHelper.save(vip, "zkungfu");
						
						myVipDBHelper.save(userVip, "zkungfu");
					}
				}
				
				// userVip now holds the last card in the list. With an empty list it is unchanged
				// and the screen is still redrawn.
				showVipInfo(userVip);
				setContent();
				if (userVip != null){
					// Publishes the shown card's vid in the shared ZKUNGFUID value.
					DWConstantVariable.ZKUNGFUID = SystemUtil.isStrNull(userVip.getVid());
				}
				
				// The isFinishing check keeps the dismiss from running after the activity has
				// finished.
				if(reshProDialog != null  && !ThirdpartyVipImageActivity.this.isFinishing()) {
					reshProDialog.dismiss();
				}
			} else {
				if(reshProDialog != null  && !ThirdpartyVipImageActivity.this.isFinishing()) {
					reshProDialog.dismiss();
					Toast.makeText(ThirdpartyVipImageActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			//回调返回结果
			Message msg = new Message();
			Bundle data = new Bundle(); 
			
			data.putSerializable("data", (Serializable) packet);
			
			msg.setData(data);
			
			sendMessage(msg);
		}
	}
	
	/**
	 * Reuses a dialog already on screen rather than stacking a second one; the dialog can be
	 * cancelled. VipHandler handles the reply.
	 */
	protected void requestData() {
		if(reshProDialog == null || !reshProDialog.isShowing()) {
			reshProDialog = ProgressDialog.show(this, null, getString(R.string.data_loading), true, true);
		}
		
		VipHandler vipHandler = new VipHandler();
		ThirdpartyVipXMPPClient thridpartyVipXMPPClient = new ThirdpartyVipXMPPClient("zkungfu", currentUserDBHelper.getCurrentUid(), vipHandler);
		// A false return means the query was not sent, so the dialog is closed and an error shown.
		if(!thridpartyVipXMPPClient.handle(getApplicationContext()) && reshProDialog != null) {
			reshProDialog.dismiss();
			Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads promotions for the merchant row's mcid from the local database. With none stored, the
	 * strip is hidden and MerchantPromotionHandler is started with refreshHandler. refreshHandler
	 * reloads using userVip's mcid once promotions arrive.
	 */
	public void isAdv() {
		promotionMapList.clear();    
		promotionDBHelper.loadAll(promotionMapList, SystemUtil.isStrNull(map.get("mcid")));   //查找活动
		if (promotionMapList.size() == 0) {
			promotionshow.setPromotionvisibla(8);     				
			Vip vip = new Vip();
			vip.setMcid(userVip.getMcid());
			vip.setLatitude(userVip.getLatitude());
			vip.setLongitude(userVip.getLongitude());
			MerchantPromotionHandler merchantPromotionHandler = new MerchantPromotionHandler(refreshHandler,vip, promotionDBHelper,context);
			merchantPromotionHandler.sendEmptyMessage(0);
		} else {	
			promotionshow.setPromotionvisibla(0);   
			magazinelayout.setVisibility(View.VISIBLE);
			
			promotionshow.setPromotionList(promotionMapList);   	
		}
	}
	
	/**
	 * Branches on resultCode only. 0 is Activity.RESULT_CANCELED, which switches the label to
	 * refresh and queries the server again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 0:
			bandingBtn.setText(getString(R.string.zkung_refresh));
			requestData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Refills the promotion strip from the database after MerchantPromotionHandler stores new
	 * promotions. Errors are printed, not logged.
	 */
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				promotionMapList.clear();
				promotionDBHelper.loadAll(promotionMapList,  SystemUtil.isStrNull(userVip.getMcid()));   //查找活动
				promotionshow.setPromotionList(promotionMapList);
			}catch(Exception e) {
				e.printStackTrace();
			}
		};
	};
	

	/**
	 * Shared by DisplayNextView, showImg and DiscountImgTask. It is recycled in
	 * setFullScreenVipView and finish.
	 */
	private Bitmap bmp = null;
	/**
	 * Builds the barcode card file once per uvid and image name, then reuses the cached file. It
	 * decodes the file at a third of its size and posts the bitmap to showImg on the UI thread.
	 * Any error, such as a URL without "/static/", is only logged, and the default card stays.
	 */
	public class LoadImage extends Thread{
		
		@Override
		public void run() {
			Looper.prepare();
			
			try{
				// Example: ".../static/abc/card.png" gives ss = ["abc","card.png"]. The file
				// becomes cacheDir/abc/backBit<uvid>card.png.
				String[] ss = SystemUtil.getImageSrc(userVip.getImageSrc()).split("/static/")[1].split("/");
				File backBitFile = new File(cacheDir + "/" + ss[0] + "/backBit" + userVip.getUvid().toString() + ss[1]);
				if (!backBitFile.exists()) {
					PicUtil.drawTextAndBarcodeAtBitmap(PicUtil.readBitMap(ThirdpartyVipImageActivity.this, R.drawable.barcode_card), SystemUtil.isStrNull(userVip.getVnumber()), SystemUtil.isStrNull(userVip.getVnumber()), SystemUtil.isStrNull(userVip.getBarCodeType()), backBitFile);
				}
				
				FileInputStream is = new FileInputStream(backBitFile);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// Sample size 3 reads every third pixel each way: 900x600 decodes to 300x200.
				opts.inSampleSize = 3;
				
				BufferedInputStream bIs = new BufferedInputStream(is);
				backBitmap = BitmapFactory.decodeStream(bIs, null, opts);
			
				is.close();
				Message message = showImg.obtainMessage(0,backBitmap);
				showImg.sendMessage(message);
			}catch(Exception e) {
				SystemUtil.Log(e);
			}
			// Nothing else is posted to this thread's looper, so it is quit first and the loop
			// returns at once, ending the thread.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
    /**
     * Turns the decoded card 90 degrees so it fills the upright full-screen view: 300x200 becomes
     * 200x300. The unrotated copy remains in backBitmap for later recycling.
     */
    Handler showImg = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			
		   bmp = (Bitmap)msg.obj;
		  
			   if(bmp != null && !bmp.isRecycled()) {
		        	Matrix matrix = new Matrix();    
		            matrix.reset();    
		            matrix.postRotate(90);    
		            
		            Bitmap bMapRotate = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);    
		          	bmp = bMapRotate;
		        	
		        	backImage.setImageBitmap(bmp);
			   }
		   
		}
    	
    };
    
    /**
     * Downloads or reads from cache the card face, then scales it to imgwidth while keeping its
     * proportions.
     */
    private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {
		
    	@Override
		protected Bitmap doInBackground(Object... params) {	
    		String url = (String)params[0];
    		
    		// This local cacheDir shadows the field and is built by PicUtil, not by makeDirs.
    		String cacheDir = PicUtil.makeDirs(ThirdpartyVipImageActivity.this,".dwcache/").getAbsolutePath();
    		 
    		// Also stores the result in the shared bmp field.
    		bmp =  PicUtil.loadImageUrl(cacheDir,url);	    	    		
					
			return bmp;
		}		
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			if(result != null && !result.isRecycled()) {
				// Example: a 640x400 image gives scale 0.5, so it is resized to 320x200.
				double scale = imgwidth / (double)result.getWidth();
				int hight = (int)(result.getHeight() * scale);
				
				resultBmp = PicUtil.resizeImage(result, imgwidth, hight );
				vipImageView.setImageBitmap(resultBmp);
			}
		}
    	
	}
    
}
