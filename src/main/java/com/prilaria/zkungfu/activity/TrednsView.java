/*
 * Builds a stack of info rows for a merchant membership card from an XML layout file, filling each
 * row with values from a UserVip record. pullparsedXml pull-parses the file, counts "module" start
 * tags to find the chosen module, and sends each matching "item" through an if/else chain keyed on
 * its id, type, visible and scope attributes. Each matching item is drawn as a card by showLayout,
 * showTrendsLayout or showImageView, and function items also get click listeners that launch other
 * screens. Images show a placeholder first and are swapped in later by DiscountImgTask. In zkungfu
 * mode the magazine row goes into an external layout, and its click runs an XMPP request whose
 * answer arrives in RefreshHandler, which opens the first magazine.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.MerchantMagazine;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.db.helper.LottoryNumberDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MagezineDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MagezineXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MagazineListPacket;
import com.prilaria.zkungfu.xmpp.provider.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.packet.Packet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class TrednsView extends LinearLayout {
	/**
	 * Created only by the four parsing constructors and read by the lottery click handler; with
	 * the two short constructors it stays null.
	 */
	LottoryNumberDBHelper lottoryNumber;
	File cacheDir;
	LinearLayout magazinelayout;
	String magaText;
	MagezineDBHelper magezineDBHelper;
	/**
	 * Whether the viewer holds this card; gates the rows that expose the cardholder's own data.
	 */
	Boolean isMyVip = false ;
	Boolean isMerchantVip = false ;
	Context context = null;
	/**
	 * Source of nearly every displayed value; must be non-null before parsing, because ids 4 to 10
	 * dereference it without checking isMyVip.
	 */
	UserVip userVip = null;
	File file = null;
	/**
	 * Module index passed as node to the single-module constructors; the group constructors leave
	 * it at 0.
	 */
	int itemId = 0;
	/**
	 * Reset to 1 by getUserInfo and incremented once for each line it appends.
	 */
	int user_info_lines = 1;
	/**
	 * Set once by SetUrlXmlUtil.setXmlForVIP on the first user-scoped custom item; once non-null,
	 * later user-scoped custom items skip the download branch.
	 */
	File userFile = null;
	/**
	 * A null or 0 latitude or longitude counts as "no position": the address click then shows a
	 * toast instead of opening the map screen.
	 */
	Double latitude = 0.0 ;
	Double longitude = 0.0 ;
	String location = "" ;
	String addressname = "";
	/**
	 * Cardholder data handed to setXmlForVIP; the user custom-item branch runs only when it passes
	 * SystemUtil.isNullJudge.
	 */
	String vipXml = "";
	/**
	 * Defaults used by the lottery click when the lottery DB holds no values; once loaded from the
	 * DB they stay in these fields for later clicks.
	 */
	int winClient = 1;
	int clientNum = 3;
	Boolean isGroup = false ;
	int groupNum = 0;
	/**
	 * Both bitmaps are shared by every image load and placeholder in this view, so each holds
	 * whichever bitmap was written last.
	 */
	Bitmap bmp = null;
	Bitmap discountBmp = null;
	/**
	 * Target width that DiscountImgTask scales downloaded images to, keeping their aspect ratio.
	 */
	int imgwidth =200;
  /**
   * Replaced by getUserInfo with the parsed showmessage fields; showLayout reads its "image" key,
   * so the extra image appears only on rows drawn after getUserInfo has run.
   */
  WeakHashMap<String,String> map = new WeakHashMap<String,String>();
  /**
   * When true, showMerchantMagaZine renders into magazinelayout and its click goes through the DB
   * and XMPP path rather than opening MagazineActicity.
   */
  private boolean isZkungfu = false ;
  
  /**
   * Filled by MagezineDBHelper.loadAll on a zkungfu magazine click; only its size is checked, to
   * choose an error toast.
   */
  ArrayList<WeakHashMap<String,Object>> mapList = new ArrayList<WeakHashMap<String, Object>>() ;
	/**
	 * Short constructors store only the context; no rows are built and lottoryNumber stays null.
	 */
	public TrednsView(Context context) {
		super(context);
		this.context = context;
	}

	public TrednsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * node picks the module to render, counting from 0 in the order "module" tags appear.
	 * pullparsedXml already logs its own failures and returns false, and that result is ignored
	 * here.
	 */
	public TrednsView(Context context, UserVip user, File file, int node,
			Boolean isMyVip, Double latitude, Double longitude ,String location, String addressname,String content,Boolean isMerchantVip) {
		super(context);
		this.context = context;
		this.userVip = user; 
		this.file = file;
		this.itemId = node;
		this.isMyVip = isMyVip ;
		this.latitude = latitude ;
		this.longitude = longitude ;
		this.location = location ;
		this.addressname = addressname;
		this.vipXml = content;
		this.isMerchantVip = isMerchantVip;
		lottoryNumber = new LottoryNumberDBHelper(context,
				"lotteryNumberDBHelper", null, DWConstants.SQLLite_VERSION);
		try {
			// 解析数据
			pullparsedXml(file, node, "");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	/**
	 * isZkungfu and magazinelayout are assigned before parsing because showMerchantMagaZine reads
	 * both while the parse runs; with the shorter constructor above they stay false and null.
	 */
	public TrednsView(Context context, UserVip user, File file, int node,
			Boolean isMyVip, Double latitude, Double longitude ,String location, String addressname,String content,Boolean isMerchantVip,Boolean isZkungfu,LinearLayout magazinelayout) {
		super(context);
		this.context = context;
		this.userVip = user; 
		this.file = file;
		this.itemId = node;
		this.isMyVip = isMyVip ;
		this.latitude = latitude ;
		this.longitude = longitude ;
		this.location = location ;
		this.addressname = addressname;
		this.vipXml = content;
		this.isMerchantVip = isMerchantVip;
		lottoryNumber = new LottoryNumberDBHelper(context,
				"lotteryNumberDBHelper", null, DWConstants.SQLLite_VERSION);
		this.isZkungfu = isZkungfu;
		this.magazinelayout = magazinelayout;
		
		
		try {
			// 解析数据
			pullparsedXml(file, node, "");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	/**
	 * When isGroup is false, modules 0 to groupNum-1 are rendered in order, and the file is reread
	 * once per module. With isGroup true or groupNum 0 no rows are added.
	 */
	public TrednsView(Context context, UserVip user, File file,
			Boolean isMyVip, Double latitude, Double longitude,String location, String addressname,Boolean isGroup,int groupNum,String content,Boolean isMerchantVip) {
		super(context);
		this.context = context;
		this.userVip = user; 
		this.file = file;
		this.isMyVip = isMyVip ;
		this.latitude = latitude ;
		this.longitude = longitude ;
		this.location = location ;
		this.addressname = addressname;
		this.isGroup = isGroup;
		this.groupNum = groupNum;
		this.vipXml = content;
		this.isMerchantVip = isMerchantVip;
		lottoryNumber = new LottoryNumberDBHelper(context,
				"lotteryNumberDBHelper", null, DWConstants.SQLLite_VERSION);
		try {
			// 解析数据
			if(!isGroup)
			{
				for (int i = 0; i < groupNum; i++) {
					pullparsedXml(file, i, "");
				}
			}
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Same as the group constructor above, with the zkungfu fields set before the loop. Each
	 * magazine item clears magazinelayout first, so only the last one rendered across all modules
	 * stays visible.
	 */
	public TrednsView(Context context, UserVip user, File file,
			Boolean isMyVip, Double latitude, Double longitude,String location, String addressname,Boolean isGroup,int groupNum,String content,Boolean isMerchantVip,Boolean isZkungfu,LinearLayout magazinelayout) {
		super(context);
		this.context = context;
		this.userVip = user; 
		this.file = file;
		this.isMyVip = isMyVip ;
		this.latitude = latitude ;
		this.longitude = longitude ;
		this.location = location ;
		this.addressname = addressname;
		this.isGroup = isGroup;
		this.groupNum = groupNum;
		this.vipXml = content;
		this.isMerchantVip = isMerchantVip;
		this.isZkungfu = isZkungfu;
		this.magazinelayout = magazinelayout;
		
		
		lottoryNumber = new LottoryNumberDBHelper(context,
				"lotteryNumberDBHelper", null, DWConstants.SQLLite_VERSION);
		try {
			// 解析数据
			if(!isGroup)
			{
				for (int i = 0; i < groupNum; i++) {
					pullparsedXml(file, i, "");
				}
			}
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Adds one card whose text is "title:info", using info.toString(), so info must be non-null.
	 * When map holds an "image" value other than "0", an 80x80 placeholder is added under the
	 * text, and DiscountImgTask replaces it with the image fetched from the base URL plus that
	 * value.
	 */
	void showLayout(Object titel, Object info) {
		LinearLayout vnumberLayout = new LinearLayout(context);
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.topMargin = 3;
		layout.bottomMargin = 3;
		layout.leftMargin = 5;
		layout.rightMargin = 5;
		vnumberLayout.setBackgroundResource(R.drawable.shape1);
		TextView textName = new TextView(context);
		textName.setText(titel + ":" + info.toString());
		textName.setTextColor(context.getResources().getColor(R.color.black));
		textName.setPadding(4, 4, 0, 4);
		
		ImageView image = null;
		// map is empty until getUserInfo runs, so cards added before an id 11 item never get this
		// image.
		if (SystemUtil.isNullJudge(map.get("image"))&& !"0".equals(map.get("image")))
		{
			LayoutParams imagelayout = new LayoutParams(80, 80);
			imagelayout.gravity = Gravity.CENTER;
			image = new ImageView(context);
			image.setLayoutParams(imagelayout);
			image.setScaleType(ScaleType.FIT_CENTER);
			// 显示打折图标
			discountBmp = PicUtil.readBitMap(context, R.drawable.default_discount);
			image.setImageBitmap(discountBmp);
				
			new DiscountImgTask(image).execute("http://images.example/image"+map.get("image").toString());
		}
		vnumberLayout.setOrientation(LinearLayout.VERTICAL);
		vnumberLayout.addView(textName);
		if(image!=null)
		{
			vnumberLayout.addView(image);
		}
		vnumberLayout.setLayoutParams(layout);
		vnumberLayout.getLeft();
		addView(vnumberLayout);
	}

	/**
	 * Adds a horizontal card made of the caller's textView (weighted, filling the width) and a
	 * width x height icon drawn from defult_img. The caller keeps its reference to textView so it
	 * can attach a click listener afterwards.
	 */
	void showTrendsLayout(TextView textView, String title, Object object, int defult_img, int width ,int height) {
		LayoutParams paramdLayout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		paramdLayout.topMargin = 3;
		paramdLayout.bottomMargin = 3;
		paramdLayout.leftMargin = 5;
		paramdLayout.rightMargin = 5;
		LinearLayout phoneLayout = new LinearLayout(context);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneLayout.layout(0, 10, 0, 10);
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.weight = 0.31f;
		phoneLayout.setBackgroundResource(R.drawable.shape1);
		LayoutParams telLayout = new LayoutParams(width,
				height);
		telLayout.rightMargin = 5;
		telLayout.topMargin = 3;
		textView.setGravity(Gravity.LEFT);
		textView.setTextColor(context.getResources()
				.getColor(R.color.black));
		textView.setPadding(4, 4, 0, 4);
		// object is left out of the text when it is null, the string "null" or empty, so for
		// example a title "Tel" with an empty value shows just "Tel".
		if(object!=null && !"null".equals(object) && !"".equals(object))
		{
			textView.setText(title+":"+object);
		}else{
			textView.setText(title);
		}
		
		textView.setLayoutParams(layout);
		TextView phoneText = new TextView(context);
		phoneText.setGravity(Gravity.CENTER);
		phoneText.setBackgroundResource(defult_img);
		
		phoneLayout.addView(textView);
		phoneLayout.addView(phoneText, telLayout);
		phoneLayout.setLayoutParams(paramdLayout);
		addView(phoneLayout);
	}

	/**
	 * Returns true when the whole document is read, and false after logging any exception. Rows
	 * added before the failure stay in the view.
	 */
	public boolean pullparsedXml(File xml, int item, String localPath)
			throws Exception {
		// Starts at -1 so the first "module" tag makes it 0. With item 1, items after the first
		// module tag see 0 and are skipped, items after the second see 1 and are drawn, and items
		// after the third see 2 and are skipped.
		int itemid = -1;
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream is = new FileInputStream(xml);
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("module".equals(parser.getName())) {
						
						itemid++;
					}
					// Every branch below also requires visible to be "true" or empty. A hidden
					// item therefore falls through all of them and draws nothing.
					if ("item".equals(parser.getName()) && item== itemid) {
						final String titel = SystemUtil.isStrNull(parser.getAttributeValue("", "title"));
						final String type = SystemUtil.isStrNull(parser.getAttributeValue("", "type"));
						final String id = SystemUtil.isStrNull(parser.getAttributeValue("", "id"));
						String visible = SystemUtil.isStrNull(parser.getAttributeValue("", "visible"));
						// 获得用户商家扩展信息
						String content = SystemUtil.isStrNull(parser.getAttributeValue("", "comment"));
						String scope = SystemUtil.isStrNull(parser.getAttributeValue("", "scope"));
						// 显示商家信息
						if("1".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							//用户卡号
							if(isMyVip){
								// The card number row appears only for the cardholder, and only
								// when the number is not null, empty or "null".
								if(userVip.getVnumber()!=null && !"".equals(userVip.getVnumber()) && !"null".equals(userVip.getVnumber()))
								{
									
									showLayout(titel, userVip.getVnumber());
										
								}
							}
						}
						//积分 金额 次数
						else if("2".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(isMyVip){
								// Collects a line for each nonzero integral, balance or count and
								// for each present start and end time; the card is shown only if
								// at least one line was added.
								StringBuffer userInfo = new StringBuffer();
								if(userVip.getIntegral()!=null && !"".equals(userVip.getIntegral()) && !"null".equals(userVip.getIntegral()))
								{
										if(0!=userVip.getIntegral()){
											userInfo.append("积分 :"+userVip.getIntegral()+"\n");
										}
								}
								if(userVip.getBalance()!=null && !"".equals(userVip.getBalance()) && !"null".equals(userVip.getBalance()))
								{
									if(0!=userVip.getBalance()){
										userInfo.append("金额:"+userVip.getBalance()+"\n");
									}
								}
								if(userVip.getUserCount()!=null && !"".equals(userVip.getUserCount()) && !"null".equals(userVip.getUserCount()))
								{
									if(0!=userVip.getUserCount()){
										userInfo.append("次数:"+userVip.getUserCount()+"\n");
									}
								}
								if(userVip.getStarttime()!=null && !"".equals(userVip.getStarttime()) && !"null".equals(userVip.getStarttime()))
								{
									userInfo.append("开始时间:"+ SystemUtil.getDateString(userVip.getStarttime())+"\n");
								}
								if(userVip.getEndtime()!=null && !"".equals(userVip.getEndtime()) && !"null".equals(userVip.getEndtime()))
								{
									userInfo.append("结束时间:"+SystemUtil.getDateString(userVip.getEndtime()));
								}
								if(userInfo.length() > 0)
								{
									showLayout(titel, userInfo);
								}
							}
						}
						else if("3".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							// Shown only to a cardholder who is not a merchant VIP; the zipcode
							// value is passed through SystemUtil.getDateString before display.
							if(isMyVip&&!isMerchantVip){
								if(userVip.getZipcode()!=null && !"".equals(userVip.getZipcode()) && !"null".equals(userVip.getZipcode()))
								{
									
									showLayout(titel,SystemUtil.getDateString(userVip.getZipcode())); 
										
								}
							}
						}
						//商家名称
						else if("4".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(userVip.getMname()!=null && !"".equals(userVip.getMname()) && !"null".equals(userVip.getMname()))
							{
								
								showLayout(titel, userVip.getMname());
									
							}
						}
						else if("12".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(isMyVip){
								if(userVip.getMsgdesc()!=null && !"".equals(userVip.getMsgdesc()) && !"null".equals(userVip.getMsgdesc()))
								{
									
									showLayout(titel, userVip.getMsgdesc());
										
								}
							}
						}
						//商家电话
						else if("5".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							// Falls back to the related mobile number when phone is null; this
							// writes into userVip, so later reads also see the fallback.
							if(userVip.getPhone()==null){
								userVip.setPhone(userVip.getRelationmobile());
							}
							if(userVip.getPhone()!=null && !"".equals(userVip.getPhone()) && !"null".equals(userVip.getPhone()))
							{
								TextView telText = new TextView(context);
								showTrendsLayout(telText, titel, userVip.getPhone(), R.drawable.tel,28,28);
								//拨打电话
								telText.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (userVip.getPhone() != null
												|| !"".equals(userVip.getPhone())) {
											// FLAG_ACTIVITY_NEW_TASK is added because context is
											// whatever the view was built with, not necessarily an
											// Activity.
											Intent intent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ userVip
																			.getPhone()))
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										}
									}
								});
							}
						}
						//简介
						else if("6".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(userVip.getMcdescription()!=null && !"".equals(userVip.getMcdescription()) && !"null".equals(userVip.getMcdescription()))
							{
								
								showLayout(titel, userVip.getMcdescription());
									
							}
						}
						//地址
						else if("7".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(userVip.getLocation()!=null && !"".equals(userVip.getLocation()) && !"null".equals(userVip.getLocation()))
							{	
								TextView address =new TextView(context);
								showTrendsLayout(address, titel, userVip.getLocation(), R.drawable.control_arrow ,10,15);
								//地址
								address.setOnClickListener(new OnClickListener() {
									
									
									@Override
									public void onClick(View arg0) {
										// Both coordinates must be non-null and nonzero; for
										// example latitude 0.0 with any longitude shows the toast.
										// The literal 1 passed as the toast duration is the value
										// of Toast.LENGTH_LONG.
										if(latitude!=null&&latitude!=0 && longitude!=null&&longitude!=0)
										{
											Intent intent = new Intent();
											intent.setClass(context,AddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("addressname",addressname);
											intent.putExtra("latitude", latitude);
											intent.putExtra("longitude", longitude);
											intent.putExtra("location", location);
											context.startActivity(intent);
										}else{
											Toast.makeText(
													context,
													"无法获取该商家的地理位置", 1).show();
										}
									}
								});
								
							}
						}
						else if("8".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							
						}
						//广告
						else if("9".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(userVip.getAdvdesc()!=null && !"".equals(userVip.getAdvdesc()) && !"null".equals(userVip.getAdvdesc()))
							{
								
								showLayout(titel, userVip.getAdvdesc());
									
							}
						}
						//说明
						else if("10".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							if(userVip.getDescription()!=null && !"".equals(userVip.getDescription()) && !"null".equals(userVip.getDescription()))
							{
								
								showLayout(titel, userVip.getDescription());
									
							}
						}
						//用户信息
						else if("11".equals(id)&&("true".equals(visible)||"".equals(visible)))
						{
							// A leading newline puts the user details on the line below the title.
							// getUserInfo also replaces map, which decides whether this card and
							// the cards after it get an extra image.
							if(isMyVip){
								StringBuffer userInfo = new StringBuffer();
								userInfo.append("\n");
								new StringBuffer();
								StringBuffer Info = getUserInfo();
								userInfo.append(Info);
								if (Info.length() > 0) {
									showLayout(titel, userInfo);
								}
							}
						}
						//抽奖
						else if("102".equals(id)&&"function".equals(type)&&("true".equals(visible)||"".equals(visible)))
						{
							// Items 100 to 103 need a cardholder or merchant VIP. If scope passes
							// isNullJudge and is "user" in any case, a cardholder is also needed,
							// and for the lottery the card status must be "A". If scope passes
							// isNullJudge but is not "user", nothing is shown. If scope fails
							// isNullJudge, the row is shown.
							if((isMyVip==true)||( (isMerchantVip == true))){	
								if(SystemUtil.isNullJudge(scope)&& "user".equals(scope.toLowerCase()))
								{
									// getRecStatus() must be non-null here, or toUpperCase throws
									// and the outer catch stops the parse.
									if(isMyVip && "A".equals(userVip.getRecStatus().toUpperCase())){
										showMerchantLottery(titel, content);
									}
								}else{
									if(!SystemUtil.isNullJudge(scope)){
										showMerchantLottery(titel, content);
									}
								}
								
							}
						}
						//网点
						else if("100".equals(id)&&"function".equals(type)&&("true".equals(visible)||"".equals(visible)))
						{
							if((isMyVip==true)||( (isMerchantVip == true))){
								if(SystemUtil.isNullJudge(scope)&& "user".equals(scope.toLowerCase()))
								{
									if(isMyVip){
										showMerchantOutlet(titel, content);
									}
								}else{
									if(!SystemUtil.isNullJudge(scope)){
										showMerchantOutlet(titel, content);
									}
								}
								
							}
						}
						//联盟
						else if("101".equals(id)&&"function".equals(type)&&("true".equals(visible)||"".equals(visible)))
						{
							
							if((isMyVip==true)||( (isMerchantVip == true))){
								if(SystemUtil.isNullJudge(scope)&& "user".equals(scope.toLowerCase()))
								{
									if(isMyVip){
										showMerchantUnio(titel, content);
									}
								}else{
									if(!SystemUtil.isNullJudge(scope)){
										showMerchantUnio(titel, content);
									}
								}
								
							}
						}
						//杂志
						else if("103".equals(id)&&"function".equals(type)&&("true".equals(visible)||"".equals(visible)))
						{
							if((isMyVip==true)||( (isMerchantVip == true))){
								if(SystemUtil.isNullJudge(scope)&& "user".equals(scope.toLowerCase()))
								{
									if(isMyVip){
										showMerchantMagaZine(titel, content);
									}
								}else{
									if(!SystemUtil.isNullJudge(scope)){
										showMerchantMagaZine(titel, content);
									}
								}
							}
						}
						//图片
						else if ("image".equals(type) && SystemUtil.isNullJudge(content) && ("true".equals(visible)||"".equals(visible)))
						{
							// Any image item with a comment that passes isNullJudge lands here;
							// the comment is used as the full URL, with no base prefix added.
							LinearLayout imageLayout = new LinearLayout(context);
							LayoutParams layout = new LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
							layout.topMargin = 3;
							layout.bottomMargin = 3;
							layout.leftMargin = 5;
							layout.rightMargin = 5;
							
							imageLayout.setBackgroundResource(R.drawable.shape1);
							ImageView image = new ImageView(context);
							imageLayout.addView(image);
							image.setScaleType(ScaleType.FIT_CENTER);
							imageLayout.setLayoutParams(layout);
							// 显示打折图标
							discountBmp = PicUtil.readBitMap(context, R.drawable.default_discount);
							image.setImageBitmap(discountBmp);
							addView(imageLayout);
							new DiscountImgTask(
									image)
									.execute(content);
						}
						//自定义
						else if(id!=null&&!"".equals(id)&&!"null".equals(id) && ("true".equals(visible)||"".equals(visible)))
						{
							// A non-numeric id throws NumberFormatException here, which ends the
							// whole parse and makes it return false. Numeric ids below 1000 that
							// reach this branch draw nothing.
							if(Integer.parseInt(id)>=1000)//判断自定义的id
							{
								if("user".equals(scope.toLowerCase()))//用户的自定义
								{
									if(isMyVip)
									{	
										
										// Only the first user-scoped custom item starts the
										// download, because userFile becomes non-null right after.
										if (SystemUtil.isNullJudge(vipXml)&&userFile==null)
										{
											// 动态更新页面，文件还没下载
											Handler mHandler = new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													if (msg.what == 0&& userFile != null) {
														// 访问用户信息
														String usercontent = null;
														if ("text".equals(type)) {
															try {
																usercontent = parsedUserXml(userFile,id,"");
																
															} catch (Exception e) {
																SystemUtil.Log(e);
															}
															if(SystemUtil.isNullJudge(usercontent)){
																showLayout(titel, usercontent);
															}
														}else if("image".equals(type)){
															showImageView("");
														}else{
															showLayout(titel, "");
														}
													}
													super.handleMessage(msg);
												}
											};
											userFile = SetUrlXmlUtil.setXmlForVIP(context, vipXml, mHandler,"");
											// Posting message 0 right after userFile is assigned
											// makes sure the handler runs at least once with a
											// non-null file.
											mHandler.sendEmptyMessage(0);
										}
									}
								}else {//商家自定义
									// Merchant custom items take their text or image URL straight
									// from the comment attribute; content must be non-null because
									// it is trimmed before the check.
									if("text".equals(type))
									{
										if(SystemUtil.isNullJudge((content).trim()))
										{
											showLayout(titel, content);
										}
									}else if("image".equals(type)){
										
										if(SystemUtil.isNullJudge(content.trim())){
											showImageView(content);
										}
									}else{
										if(SystemUtil.isNullJudge((content).trim()))
										{
											showLayout(titel, content);
										}
									}
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				// 进入下一个元素并触发相应事件
				event = parser.next();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
			return false;
		}
		return true;

	}
	/**
	 * Adds the lottery row. On click, winClient and clientNum are reloaded from the "lottery" DB
	 * entries when both are present, and then used to decide between opening the wheel screen and
	 * asking to update.
	 */
	public void showMerchantLottery(String title,String content) {
		TextView lottery = new TextView(context);
		showTrendsLayout(lottery,title,content,R.drawable.control_arrow,10,15);
		lottery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lottoryNumber.getClientNum("lottery") != null
						&& lottoryNumber.getWinClient("lottery") != null
						&& !"".equals(lottoryNumber.getClientNum("lottery"))
						&& !"".equals(lottoryNumber.getWinClient("lottery"))
						&& !"null".equals(lottoryNumber
								.getClientNum("lottery"))
						&& !"null".equals(lottoryNumber
								.getWinClient("lottery"))) {
					// These parse the stored strings; a non-numeric value throws
					// NumberFormatException inside the click handler.
					winClient = Integer.parseInt(SystemUtil
							.isStringNull(lottoryNumber
									.getWinClient("lottery")));
					clientNum = Integer.parseInt(SystemUtil
							.isStringNull(lottoryNumber
									.getClientNum("lottery")));
				}
				// With the default winClient of 1 the wheel opens, but only if the merchant id
				// passes isNullJudge. Any other stored value shows the update prompt instead.
				if (winClient == 1) {
					if(SystemUtil.isNullJudge(userVip.getMcid())){
						Intent intent = new Intent();
						intent.putExtra("clientNum", clientNum);
						intent.putExtra("mcid",SystemUtil.convertString(userVip.getMcid())); 

						intent.setClass(context, LuckWheelActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("更新版本才能进入抽奖页面，是否更新？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									// Starting the service through an action string means
									// whichever service declares that action handles the update.
									Intent serviceIntent = new Intent();
									serviceIntent
											.setAction("com.dragonwalker.andriod.activity.service.UpdateService");
									context.startService(serviceIntent);

								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
	}

	public String magazineTextView(){
		return this.magaText;
	}
	/**
	 * In zkungfu mode the external magazinelayout is cleared, made visible and given the same text
	 * and arrow pair that showTrendsLayout would build. Otherwise the row is added to this view
	 * like any other function row.
	 */
	public void showMerchantMagaZine(String title,String content) {
		TextView magazineText = new TextView(context);
		if(this.isZkungfu){
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layout.weight = 0.31f;
			LayoutParams telLayout = new LayoutParams(10,
					15);
			telLayout.rightMargin = 5;
			telLayout.topMargin = 3;
			magazineText.setGravity(Gravity.LEFT);
			magazineText.setTextColor(context.getResources()
					.getColor(R.color.black));
			magazineText.setPadding(4, 4, 0, 4);
			if(content!=null && !"null".equals(content) && !"".equals(content))
			{
				magazineText.setText(title+":"+content);
			}else{
				magazineText.setText(title);
			}
			
			magazineText.setLayoutParams(layout);
			TextView phoneText = new TextView(context);
			phoneText.setGravity(Gravity.CENTER);
			phoneText.setBackgroundResource(R.drawable.control_arrow);
			this.magazinelayout.removeAllViews();
			this.magazinelayout.setVisibility(View.VISIBLE);
			this.magazinelayout.addView(magazineText);
			this.magazinelayout.addView(phoneText, telLayout);
		}else{
			showTrendsLayout(magazineText,title,content,R.drawable.control_arrow,10,15);
		}
		// In the non-zkungfu path the merchant's magazine list screen opens. In zkungfu mode a new
		// DB helper loads cached magazines into mapList, and refreshData then asks the server for
		// the list.
		magazineText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(!isZkungfu){
					intent.putExtra("mcid",SystemUtil.convertString(userVip.getMcid())); 
					intent.setClass(context, MagazineActicity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					magezineDBHelper = new MagezineDBHelper(context.getApplicationContext(),
							"magezineDBHelper", null, DWConstants.SQLLite_VERSION);
					 magezineDBHelper.loadAll(mapList,SystemUtil.convertString(userVip.getMcid()));
					 
					 refreshData();
				}
			}
		});
	}
	/**
	 * Sends the magazine request through MagezineXMPPClient, with RefreshHandler receiving the
	 * reply. When handle returns false both branches show the same network error toast, whatever
	 * mapList holds.
	 */
	protected void refreshData() {
		RefreshHandler refreshHandler = new RefreshHandler();
		MagezineXMPPClient magezineXMPPClient = new MagezineXMPPClient(SystemUtil.convertString(userVip.getMcid()),0,1,refreshHandler);
		boolean handled = magezineXMPPClient.handle(context);
		if(!handled)
		{
			
			
			if(mapList.size()<=0){
				Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*
	 * 商家业务拓展
	 */
	// 商家联盟
	public void showMerchantUnio(String title,String content) {
		// The union screen opens only when the merchant id passes isNullJudge; otherwise the click
		// does nothing.
		TextView textvipunion = new TextView(context);
		showTrendsLayout(textvipunion,title,content,R.drawable.control_arrow,10,15);
		textvipunion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(SystemUtil.isNullJudge(userVip.getMcid()))
				{
					Intent intent = new Intent();
					intent.putExtra("mcid",SystemUtil.convertString(userVip.getMcid())); 
					intent.setClass(context, MerchantUnionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}

	// 商家网点
	public void showMerchantOutlet(String title,String content) {
		// Passes both the merchant id and the merchant name to the outlet screen; like the union
		// row, it does nothing when the id fails isNullJudge.
		TextView merchantOutlet = new TextView(context);
		showTrendsLayout(merchantOutlet,title,content,R.drawable.control_arrow,10,15);
		merchantOutlet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(SystemUtil.isNullJudge(userVip.getMcid()))
				{
					Intent intent = new Intent();
					intent.putExtra("mcid", SystemUtil.convertString(userVip.getMcid()));
					intent.putExtra("mname", userVip.getMname());
					intent.setClass(context, MerchantOutletActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}
	/**
	 * Same card as the image branch of pullparsedXml: a placeholder bitmap now, and the image at
	 * url once DiscountImgTask finishes.
	 */
	public void showImageView(String url){
		LinearLayout imageLayout = new LinearLayout(context);
		LayoutParams layout = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.topMargin = 3;
		layout.bottomMargin = 3;
		layout.leftMargin = 5;
		layout.rightMargin = 5;
		
		imageLayout.setBackgroundResource(R.drawable.shape1);
		ImageView image = new ImageView(context);
		imageLayout.addView(image);
		image.setScaleType(ScaleType.FIT_CENTER);
		imageLayout.setLayoutParams(layout);
		// 显示打折图标
		discountBmp = PicUtil.readBitMap(context, R.drawable.default_discount);
		image.setImageBitmap(discountBmp);
		addView(imageLayout);
		new DiscountImgTask(
				image)
				.execute(url);
	}
	/**
	 * Returns the text of the element whose "id" attribute (name compared case-insensitively)
	 * equals id, searching only the children of the first child node of the first <vip> element.
	 * Returns "" when nothing matches or when parsing fails, for example when no <vip> exists.
	 */
	public String parsedUserXml(File xml,String id,String localPath) throws Exception
	{
		String userContent = "";
		String itemId  = id;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded while the user file is parsed.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(xml);
			NodeList nls = doc.getElementsByTagName("vip");
				Node vip = nls.item(0);//第一个vip标签
			    NodeList childNodes = vip.getChildNodes();
			    // Takes the first child node, whatever its kind. If that is a whitespace text
			    // node, it has no children and the lookup returns "".
			    Node childNode = childNodes.item(0);
			    	NodeList itemChildNodes=  childNode.getChildNodes(); 
				    for(int i = 0 ; i<itemChildNodes.getLength();i++)
				    {
				    	Node itemNode = itemChildNodes.item(i);
				    	if(itemNode instanceof Element)
				    	{
				    		NamedNodeMap itemAttributes = itemNode.getAttributes();
				    		for(int j=0;j<itemAttributes.getLength();j++)
				    		{
				    			Node itemAttr = itemAttributes.item(j);
				    			// Matches do not stop the loops, so if several elements carry the
				    			// same id, the last one wins.
				    			if("id".equals(itemAttr.getNodeName().toLowerCase()))
				    			{
				    				String userId = itemAttr.getNodeValue();
				    				//判断是否是要找的内容
				    				if(itemId.equals(userId))
				    				{	
				    					if(itemNode.getFirstChild()!=null){
				    						userContent = itemNode.getFirstChild().getNodeValue();
				    					} 
				    				}
				    			}
				    		}
				    	}
				    }
			   
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
			return userContent;
	}
	/**
	 * Parses userVip's showmessage into map and builds one line per field whose value is not null,
	 * "", "null" or "0". For example, with sex "2" and age "0" only "性别:女" is added, and
	 * user_info_lines ends at 2.
	 */
	public StringBuffer getUserInfo() {

		StringBuffer info = new StringBuffer("");
		XmlParser xmlParser = new XmlParser(userVip.getShowmessage());
		map = xmlParser.getWeakHashMap_xml();

		user_info_lines = 1;
		if (map.get("name") != null && !"".equals(map.get("name"))
				&& !"null".equals(map.get("name")) && !"0".equals(map.get("name"))) {
			info.append("姓名：" + map.get("name") + "\n");
			user_info_lines++;
		}

		if (map.get("sex") != null && !"".equals(map.get("sex"))
				&& !"null".equals(map.get("sex"))&& !"0".equals(map.get("sex"))) {

			// Only "1" maps to 男; any other accepted value, such as "2", is shown as 女.
			if (map.get("sex").equals("1")) {
				info.append("性别:男" + "\n");
				user_info_lines++;
			}else {
				info.append("性别:女" + "\n");
				user_info_lines++;
			}

		}

		if (map.get("age") != null && !"".equals(map.get("age"))
				&& !"null".equals(map.get("age"))&& !"0".equals(map.get("age"))) {
			info.append("年龄：" + map.get("age") + "\n");
			user_info_lines++;
		}

		if (map.get("birthday") != null
				&& !"".equals(map.get("birthday"))
				&& !"null".equals(map.get("birthday"))
				&& !"0".equals(map.get("birthday"))) {
			info.append("生日 :" + map.get("birthday") + "\n");
			user_info_lines++;
		}

		if (map.get("mobile") != null
				&& !"".equals(map.get("mobile"))
				&& !"null".equals(map.get("mobile"))
				&& !"0".equals(map.get("mobile"))) {
			info.append("手机:" + map.get("mobile") + "\n");
			user_info_lines++;

		}

		if (map.get("professional") != null
				&& !"".equals(map.get("professional"))
				&& !"null".equals(map.get("professional"))&& !"0".equals(map.get("professional"))) {
			info.append("职业：" + map.get("professional") + "\n");
			user_info_lines++;
		}
		if (map.get("telephone") != null
				&& !"".equals(map.get("telephone"))
				&& !"null".equals(map.get("telephone"))&& !"0".equals(map.get("telephone"))) {
			info.append("电话:" + map.get("telephone") + "\n");
			user_info_lines++;
		}

		if (map.get("idcard") != null
				&& !"".equals(map.get("idcard"))
				&& !"null".equals(map.get("idcard"))&& !"0".equals(map.get("idcard"))) {
			info.append("身份证：" + map.get("idcard") + "\n");
			user_info_lines++;
		}

		if (map.get("address") != null
				&& !"".equals(map.get("address"))
				&& !"null".equals(map.get("address"))&& !"0".equals(map.get("address"))) {
			info.append("地址:" + map.get("address") + "\n");
			user_info_lines++;
		}

		if (map.get("email") != null && !"".equals(map.get("email"))
				&& !"null".equals(map.get("email"))&& !"0".equals(map.get("email"))) {
			info.append("email：　" + map.get("email") + "\n");
			user_info_lines++;
		}
		if (map.get("zipcode") != null
				&& !"".equals(map.get("zipcode"))
				&& !"null".equals(map.get("zipcode"))&& !"0".equals(map.get("zipcode"))) {
			info.append("邮编：" + map.get("zipcode") + "\n");
			user_info_lines++;
		}
		if (map.get("others") != null
				&& !"".equals(map.get("others"))
				&& !"null".equals(map.get("others"))&& !"0".equals(map.get("others"))) {
			info.append("其它:" + map.get("others") + "\n");
			user_info_lines++;
		}
		return info;
	}
	
	
	/**
	 * 异步加载打折图片
	 */
	private class DiscountImgTask extends
			AsyncTask<Object, Object, Bitmap> {
		/**
		 * Image view that receives the downloaded bitmap; the task keeps a reference to it until
		 * it finishes.
		 */
		ImageView imageView;
		public DiscountImgTask(ImageView imageView){
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(Object... params) {
			// params[0] must be a String URL; any other type fails the cast inside the background
			// thread.
			String url = (String) params[0];

			// Images are cached under a ".dwcache/" directory made through PicUtil, and
			// loadImageUrl is given that path along with the URL.
			String cacheDir = PicUtil.makeDirs(
					context, ".dwcache/").getAbsolutePath();
			bmp = PicUtil.loadImageUrl(cacheDir, url);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null or recycled result leaves the placeholder in place.
			if(result!=null)
			{
				if(!result.isRecycled()){
					// Scales to imgwidth while keeping the aspect ratio: a 400x300 result gives a
					// scale of 0.5 and a height of 150, so the image becomes 200x150.
					double scale = (double) imgwidth / result.getWidth();
					int height = (int) (result.getHeight() * scale);
					discountBmp = PicUtil.resizeImage(result,
							imgwidth, height);
					this.imageView.setImageBitmap(discountBmp);
				}
			}
			
		}
	}
	
	/**
	 * Receives the XMPP reply to the magazine request. xmppCallback wraps the packet in a Bundle
	 * under "data" and posts it, so handleMessage runs on this handler's looper rather than the
	 * thread that delivered the packet.
	 */
	class RefreshHandler extends Handler implements XMPPCallbackInterface{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The packet must be an AndroidIQPacket; on success the same object is cast again to
			// MagazineListPacket below.
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.getSerializable("data");
			
			if (!iqPacket.isSucceed()) {
				
				if (mapList.size() <= 0) {
					Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}	
				
			} else {
				MagazineListPacket magezineListPagket = (MagazineListPacket) bundle.getSerializable("data");
				List<MerchantMagazine> merchantMagazineList = (List<MerchantMagazine>) magezineListPagket.getmerchantMafazine();
				MerchantMagazine merchantMagazine = null;
				// Only the first magazine in the reply is used; an empty list leaves
				// merchantMagazine null and shows the magazine error toast.
				if(merchantMagazineList.size()>0){
					merchantMagazine = merchantMagazineList.get(0);
				}
				
				// 取到杂志则打开详情
				if (merchantMagazine!=null) {
					Intent intent = new Intent();
					
					// The detail screen gets the base image URL plus the magazine's content
					// source, which passes through SystemUtil.isStrNull first.
					intent.putExtra("xml","http://images.example/image"+ SystemUtil.isStrNull(merchantMagazine.getContentsrc()));
					intent.setClass(context,MagazineDetailViewActivity.class);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.magazine_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The packet is cast to Serializable so it can travel in the Bundle; a packet class
			// that is not Serializable fails with ClassCastException here.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}
		
	}

}
