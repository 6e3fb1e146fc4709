/*
 * Runs as a background Android service that keeps a Smack XMPP connection logged in, receives push
 * packets and turns them into local database updates and status-bar notifications. The packet
 * listener looks at the namespace of a message's first extension, parses the packet XML into a
 * map, and updates the matching SQLite helper. It then posts the result as a numbered type to a
 * handler on the main thread, and showNotification uses that number as the notification id. Timers
 * keep the session alive: presence every minute, location every five minutes, and an hourly
 * reconnect in "logout" mode. onStart must run first because it creates currentUserDBHelper, which
 * the listener, the timers and the save helpers all read.
 */
package com.prilaria.zkungfu.activity.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dragonwalker.openfire.model.MerchantDiscount;
import com.dragonwalker.openfire.model.User;
import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.activity.FavoritesDiscountActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserRosterChatActivity;
import com.prilaria.zkungfu.activity.UserRostersTabBarActivity;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.DiscountFavoritesDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MagezineDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantPromotionDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantUnionDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MessageServiceDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPhoneBookDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserRosterChatDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserRostersDBHelper;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.XMPPConnections;
import com.prilaria.zkungfu.xmpp.XMPPClient;
import com.prilaria.zkungfu.xmpp.provider.XmlParser;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

public class MessageService extends Service {
	/**
	 * Status-bar manager obtained in onCreate; every notify and cancel in this service goes
	 * through it.
	 */
	NotificationManager mNM;
	/**
	 * Last received chat or push message; written by the listener and the handler, read by
	 * showNotification and reset to null after each notification.
	 */
	Message userMsg = null;
	/**
	 * Dispatch code shared between the listener, the handler and showNotification: 0 for a plain
	 * chat message, 9 for a subscribe presence, 100 for an unknown namespace, otherwise one value
	 * per push namespace. It also serves as the notification id.
	 */
	int type = 0;
	/**
	 * Most recent Presence packet; only its type and sender are read, inside the listener.
	 */
	Presence presence = null;
	boolean isLiner = true;
	/**
	 * Text shown in the notification; taken from the message body only when the message has at
	 * least one extension, so a plain chat message keeps the previous value.
	 */
	String body;//通知Bar内容
	/**
	 * Holds the result of exisMerchantUnion for the add and delete union-merchant branches.
	 */
	boolean bool;
	/**
	 * Each Timer runs its tasks on its own background thread, so their callbacks never run on the
	 * main thread or the listener thread.
	 */
	Timer presentTimer = null;//在线保持
	Timer locationTimer = null;//地理位置取得
	Timer receiveTimer = null;//消息接收
	CurrentUserDBHelper currentUserDBHelper;
	/**
	 * Mode flag taken from the "isout" extra in onStart; "logout" switches the service to idle
	 * mode, and any other value, including empty, means normal online mode.
	 */
	String isout="";//按钮状态
	/**
	 * Wall-clock time in milliseconds of the last Message handled; it stays 0 until the first one
	 * arrives, so in logout mode the first presence tick always finds more than 20 seconds
	 * elapsed.
	 */
	Long lastReceiveTime=0l;
	String rosters="";
	/**
	 * Connection ID recorded when the listener was last attached by reStarLogin or
	 * MessageServiceTask; timeMessage compares it with the live connection to decide whether to
	 * attach the listener again.
	 */
	String sockeId="";

	// 推event监听事件
	PacketListener packetListener = new PacketListener() {
		// Synchronized on the listener object itself, so Smack callbacks never overlap each other
		// or the showMsg handler, which locks the same object. Any exception is logged and ends
		// processing of that packet, so no notification is posted and lastReceiveTime is not
		// updated.
		public synchronized void processPacket(Packet packet) {
			try {
				String result = packet.toXML();
				// The closing stream tag means the server ended the session, so a reconnect and
				// login is started before the rest of the packet is examined.
				if (result != null && result.equals("</stream:stream>")) {
					reStarLogin(); // 自动重连
				}
				
				// Falls back to the stored user name when XMPPClient has none yet, so vipSava
				// records always carry an owner.
				String username = XMPPClient.currentUserName;
				if (username == null || "".equals(username))
					username = currentUserDBHelper.getCurrentUserName();
				
				// Only Message and Presence packets are handled; any other packet type passes
				// through with no effect.
				if (packet instanceof Message) {
					userMsg = (Message) packet;
					// The first extension's namespace selects the handler; the data itself is read
					// from the full packet XML, not from the extension object.
					Collection<PacketExtension> pes = userMsg.getExtensions();//获取扩展参数，根据不同扩展参数，去不同的处理方法
					
					if(pes != null && pes.size() > 0){
						int i = 0;
						Iterator<PacketExtension> ie = pes.iterator();
						while (ie.hasNext()) {
							PacketExtension pe = ie.next();
							// The counter makes only the first extension count; later extensions
							// are iterated but ignored.
							if(i++ == 0){
								String typeStr = pe.getNamespace();
								String vType = "";
								// Read before the branch so that every push type, even one that
								// only sets a code, has its notification text ready.
								body = userMsg.getBody();
								
								// Each branch sets the type that the handler and showNotification
								// use, and may persist data first. Most branches parse the whole
								// packet with xmlToMap and skip the database work when the parser
								// returns null.
								if("shout".equals(typeStr)){//广播
									type = 1;
									// vipSava records the push for the current user with a fixed
									// push-type code; no VIP ids are passed here, so they are
									// stored as whatever isStrNull makes of an empty string.
									vipSava(username, "10", vType, "");
								}else if("userManor".equals(typeStr)){//个人等级
									type = 2;
									vipSava(username, "16", vType, "");
								}else if("userMedal".equals(typeStr)){//个人荣誉
									type = 3;
									vipSava(username, "17", vType, "");
								}else if("userDiscount".equals(typeStr)){//打折优惠
									type = 4;
								}else if("discountDeliver".equals(typeStr)){//推送优惠券
									type = 5;
								}else if("userVipConsume".equals(typeStr)){//会员卡消费
									type = 6;
									// The whole map from the packet XML is handed to
									// MyVipDBHelper.upDataVip; the recharge branch for type 28
									// takes the same path.
									setXmltoInfo(result);
								}else if("userPrise".equals(typeStr)){//优惠抽奖
									type = 7;
									// The parsed fields become a MerchantDiscount row in the
									// discount favourites table through savePushPrise.
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										savePushPrise(xmlMap);
									}
								}else if("userPayDiscount".equals(typeStr)){//消费
									type = 8;
								}else if("auditPassVip".equals(typeStr)){//注册会员审核通过
									type = 10;
									// The approval branch here and the rejection branch below
									// differ only in the status letter written, "A" or "R". Both
									// also log the push with the uvid and vid from the packet.
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										setUserRecStatusFromUvid(xmlMap,"A");
										vipSava(username, "1", (String)xmlMap.get("uvid"),(String)xmlMap.get("vid"));
									}
								}else if("rejectAuditMsgdesc".equals(typeStr)){//注册会员审核不通过
									type = 11;
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										setUserRecStatusFromUvid(xmlMap,"R");
										vipSava(username, "1", (String)xmlMap.get("uvid"),(String)xmlMap.get("vid"));
									}
								}else if("userVipCustomDetail".equals(typeStr)){//注册会员开单消费
									type = 12;
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										// The uvid is passed separately from the map even though
										// it comes from the same map; setCustomDetail reads the
										// two detail fields from the map.
										setCustomDetail((String)xmlMap.get("uvid"), xmlMap);
										vipSava(username, "1", (String)xmlMap.get("uvid"),(String)xmlMap.get("vid"));
									}
								}else if("pushVipAd".equals(typeStr)){//点击了订阅获取VIP企业推送信息
									type = 13;
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										setPushVipAd(xmlMap);
										vipSava(username, "1", (String)xmlMap.get("uvid"),(String)xmlMap.get("vid"));
									}
								}else if("vipCardDeliverToUser".equals(typeStr)){//优惠使用时间过期
									type = 14;
								}else if("sendUserContactMessage".equals(typeStr)){//发送添加联系人信息
									type = 15;
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										// Stores a contact from the uid, phone and cuid fields; a
										// field missing from the map arrives as null.
										setPhoneBook((String)xmlMap.get("uid"), (String)xmlMap.get("phone"),(String)xmlMap.get("cuid"));
									}
								}else if("addUnionMerchant".equals(typeStr)){//添加联盟商家
									type = 16;
									WeakHashMap<String, String> xmlMap = xmlToMap(result);
									if(xmlMap!=null){
										MerchantUnionDBHelper merchantUnionDBHelper = new MerchantUnionDBHelper(MessageService.this,"merchantUnionDBHelper",null,
												DWConstants.SQLLite_VERSION);
										// A new helper is opened per packet. The add below runs
										// only when exisMerchantUnion returns true for the mcid
										// and rmcid pair.
										bool =merchantUnionDBHelper.exisMerchantUnion((String)xmlMap.get("mcid"),(String)xmlMap.get("rmcid"));
										// The rmcid value goes into the pmcid parameter of
										// setAddMerchantUnion.
										if(bool)
											setAddMerchantUnion((String)xmlMap.get("mcid"), (String)xmlMap.get("rmcid"),(String)xmlMap.get("name")
													,(String)xmlMap.get("servicedetail"),(String)xmlMap.get("location"),(String)xmlMap.get("longitude")
													,(String)xmlMap.get("latitude"),(String)xmlMap.get("relationmobile"));
									}
								}else if("delUnionMerchant".equals(typeStr)){//删除联盟商家
									type = 17;
									WeakHashMap<String, String> xmlMap = xmlToMap(result);
									if(xmlMap!=null){
										MerchantUnionDBHelper merchantUnionDBHelper = new MerchantUnionDBHelper(MessageService.this,"merchantUnionDBHelper",null,
												DWConstants.SQLLite_VERSION);
										// The delete branch applies the same exisMerchantUnion
										// check as the add branch before calling
										// setDelMerchantUnion.
										bool =merchantUnionDBHelper.exisMerchantUnion((String)xmlMap.get("mcid"),(String)xmlMap.get("rmcid"));
										if(bool)
											setDelMerchantUnion((String)xmlMap.get("mcid"), (String)xmlMap.get("rmcid"));
									}
								}else if("deliverPrise".equals(typeStr)){//抽奖获得礼品
									type = 18;
									WeakHashMap<String, String> xmlMap = xmlToMap(result);
									if(xmlMap!=null){
										UserPrize userprize=new UserPrize();
								        // Win times must match the pattern year-month-day
								        // hours:minutes:seconds; a ParseException aborts the whole
								        // packet through the outer catch, so no prize is saved and
								        // no notification appears.
								        SimpleDateFormat date_formate1 = new SimpleDateFormat(
								                "yyyy-MM-dd HH:mm:ss");
								        // Numeric fields pass through SystemUtil.isIntNull and
								        // isDNull here, while the grantPrise branch parses them
								        // directly.
								        userprize.setUpid(SystemUtil.isIntNull(xmlMap.get("upid")));
								        userprize.setBarcodetype(SystemUtil.isIntNull(xmlMap.get("barcodetype")));
								        userprize.setCode((String)xmlMap.get("code"));
								        userprize.setEffectiveday(SystemUtil.isIntNull(xmlMap.get("effectiveday")));
								        userprize.setImagesrc((String) xmlMap.get("imagesrc"));
								        userprize.setName((String) xmlMap.get("name"));
								        userprize.setPid(SystemUtil.isIntNull(xmlMap.get("pid")));
								        userprize.setUid(SystemUtil.isIntNull(xmlMap.get("uid")));
								        // An absent or empty wintime leaves the prize's win time
								        // unset instead of failing the parse.
								        if(xmlMap.get("wintime")!=null&&!"".equals(xmlMap.get("wintime")))
								        	userprize.setWintime(date_formate1.parse(xmlMap.get("wintime").toString()));
								        userprize.setLatitude(SystemUtil.isDNull(xmlMap.get("latitude")));
								        userprize.setLongitude(SystemUtil.isDNull(xmlMap.get("longitude")));
								        userprize.setLocation((String) xmlMap.get("location"));
								        
								        // Saves the prize for the current user name through
								        // UserPrizeDBHelper.
								        setdwprise(userprize);//数据库操作
									}
								}else if("grantPrise".equals(typeStr)){//消费获得礼品
									type = 19;
									WeakHashMap<String, String> xmlMap = xmlToMap(result);
									if(xmlMap!=null){
										UserPrize userprize=new UserPrize();
								        SimpleDateFormat date_formate1 = new SimpleDateFormat(
								                "yyyy-MM-dd HH:mm:ss");
								        // Integer.parseInt throws NumberFormatException on a
								        // missing or non-numeric field, for example upid "" or
								        // null. The outer catch then drops the packet before any
								        // row is saved or a notification is shown.
								        userprize.setUpid(Integer.parseInt(xmlMap.get("upid")));
								        userprize.setBarcodetype(Integer.parseInt(xmlMap.get("barcodetype")));
								        userprize.setCode((String)xmlMap.get("code"));
								        userprize.setEffectiveday(Integer.parseInt(xmlMap.get("effectiveday")));
								        userprize.setImagesrc((String) xmlMap.get("imagesrc"));
								        userprize.setName((String) xmlMap.get("name"));
								        userprize.setPid(Integer.parseInt(xmlMap.get("pid")));
								        userprize.setUid(Integer.parseInt(xmlMap.get("uid")));
								        if(xmlMap.get("wintime")!=null&&!"".equals(xmlMap.get("wintime")))
								        	userprize.setWintime(date_formate1.parse(xmlMap.get("wintime").toString()));
								        
								        setdwprise(userprize);
									}
								}else if("warnPrise".equals(typeStr)){//礼品将要逾期
									type = 20;
								}else if("pastPrise".equals(typeStr)){//礼品已逾期
									type = 21;
									WeakHashMap<String, String> xmlMap = xmlToMap(result);
									if(xmlMap!=null){
										// Deletes the expired prize for the stored current user,
										// not the user name resolved at the top of the listener.
										String currentUserName=currentUserDBHelper.getCurrentUserName();
										String upid=xmlMap.get("upid");
										setDeletePrise(currentUserName, upid);
									}
								}else if("consumePrise".equals(typeStr)){//使用完成礼品
									type = 22;
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										// An absent or empty upid skips the delete, but the
										// type-22 notification is still posted.
										if(xmlMap.get("upid")!=null&&!"".equals(xmlMap.get("upid"))){
											String upid=xmlMap.get("upid");
											setConsumePrise(upid);
										}
									}
								}else if("pushMagazine".equals(typeStr)){//删除过期杂志
									type = 23;
									WeakHashMap<String, String> xmlMap =xmlToMap(result);
									if(xmlMap!=null){
										MagezineDBHelper magezineDBHelper=new MagezineDBHelper(getApplicationContext(),"magezineDBHelper",null, DWConstants.SQLLite_VERSION);
										// Removes every stored magazine row for the merchant id in
										// the packet.
										magezineDBHelper.deleteByMcid((String)xmlMap.get("mcid").toString());
									}
								}else if("pushUpdateVipXml".equals(typeStr)){//删除企业对应的xml
									type = 24;
									WeakHashMap<String, String> xmlMap=xmlToMap(result);
									if(xmlMap!=null){
										MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this,"uservipDBHelper",null, DWConstants.SQLLite_VERSION);
										// Looks up the stored card XML path by vid and deletes
										// that file only when isNullJudge accepts the path.
										String vipcardpath=myVipDBHelper.getXmlPath(SystemUtil.isStrNull((String)xmlMap.get("vid")));
										// The merchant branch above and the user card branch below
										// follow the same steps but look the path up differently,
										// by vid through getXmlPath or by uvid through
										// getVipXmlPath.
										if(SystemUtil.isNullJudge(vipcardpath)){
											SetUrlXmlUtil.delXml(MessageService.this, vipcardpath);
										}
									}
								}else if("pushUpdateUserVipXml".equals(typeStr)){//删除会员卡对应的xml
									type=25;
									WeakHashMap<String, String> xmlMap=xmlToMap(result);
									if(xmlMap!=null){
										MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this,"uservipDBHelper",null, DWConstants.SQLLite_VERSION);
										String vipCardPath=myVipDBHelper.getVipXmlPath(SystemUtil.isStrNull((String)xmlMap.get("uvid")));
										if(SystemUtil.isNullJudge(vipCardPath)){
											SetUrlXmlUtil.delXml(MessageService.this, vipCardPath);
										}
									}
								}else if("recommendMessage".equals(typeStr)){//好友推荐
									type=26;
								}else if("sendVipCardMessage".equals(typeStr)){//分享会员卡信息
									type=27;
								}else if("userVipRechargeable".equals(typeStr)){//会员卡充值
									type=28;
									setXmltoInfo(result);
								}else if("pushPromotion".equals(typeStr)){//企业促销
									type=29;
									WeakHashMap<String, String> xmlMap=xmlToMap(result);
									MerchantPromotionDBHelper promotionDBHelper=new MerchantPromotionDBHelper(MessageService.this, "merchantpromotionDBHelper", null, DWConstants.SQLLite_VERSION);
									// Deletes the merchant's stored promotions by mcid, then shows
									// a type-29 notification.
									promotionDBHelper.delete(SystemUtil.isStrNull((String)xmlMap.get("mcid")));
								}else{
									// An unknown namespace still produces a generic notification
									// under id 100 with the message body.
									type=100;
								}
							}
						}
					}else{
						// A message with no extensions is treated as a chat message;
						// showNotification handles it with its own sender checks.
						type = 0;
					}

					// Hands the type, message and text to the main-thread handler. The values
					// travel inside the Message object, so the handler does not depend on the
					// fields still holding them.
					showMsg.obtainMessage(type, new Object[]{userMsg, body}).sendToTarget();

					// Only updated after a Message is fully processed; timeMessage uses it in
					// logout mode to detect an idle connection.
					lastReceiveTime=System.currentTimeMillis();

				} else if (packet instanceof Presence) {
					// Presence packets update the roster only for subscribe requests; other
					// presence types are ignored.
					MessageService.this.presence = (Presence) packet;
					// A subscribe request adds the requester to the local roster under a
					// placeholder display name and logs a push with code "14".
					if (presence.getType() == Presence.Type.subscribe) {
						type = 9;
						
						UserRostersDBHelper userRostersDBHelper = new UserRostersDBHelper(MessageService.this,"userRostersDBHelper",null, 
								DWConstants.SQLLite_VERSION);
						User user = new User();
						// The localised placeholder name stands in until real roster data replaces
						// it.
						user.setName(MessageService.this.getString(R.string.wait_you));
						// The user name is the part of the sender JID before "@"; for example
						// "u100@host/res" gives "u100".
						user.setUsername((presence.getFrom().split("@"))[0]);
						// The roster row is saved under the current uid with status "0".
						userRostersDBHelper.save(user,currentUserDBHelper.getCurrentUid(),"0");
						// Posts type 9 with whatever userMsg and body hold at that point;
						// showNotification has no branch for 9, so it only clears userMsg.
						showMsg.obtainMessage(type, new Object[]{userMsg, body}).sendToTarget();
						vipSava(username, "14", "", "");
					}
				}


			} catch (Exception e) {
				// Errors are only logged, so a bad packet never stops the listener from receiving
				// the next one.
				SystemUtil.Log(e);
			}
		}
	};

	/**
	 * Created during service construction on the main thread, so it binds to the main looper and
	 * notifications are always built on the UI thread.
	 */
	Handler showMsg = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Locks the listener object, the same lock its synchronized processPacket holds, so
			// the shared type, userMsg and body fields are not rewritten while a notification is
			// built.
			synchronized (packetListener) {
				try {
					Object[] data = (Object[]) msg.obj;
					// Restores the fields from the posted message because the listener may have
					// processed newer packets since this one was queued.
					type = msg.what;
					userMsg = (Message) data[0];
					body = (String) data[1];
					showNotification();
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		}
	};

	/**
	 * Local binder that gives callers in the same process direct access to this service instance.
	 */
	public class LocalBinder extends Binder {
		MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every client gets the same binder, which returns this service.
		return mBinder;
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * onCreate runs once per service instance, before the first onStart.
	 */
	public void onCreate() {
		SystemUtil.systemInit();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Work runs on a separate thread because connecting must not block the main thread;
		// Looper.prepare gives the thread a message queue.
		new Thread() {
			public void run() {
				Looper.prepare();

				// Touches the XMPPConnections singleton so it exists before any timer uses its
				// connection.
				XMPPConnections.getInstance();
				onCallbackLocation();
				sendPresent();
				
				// Blocks here so the thread keeps its looper running; nothing in this class quits
				// it.
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Called on every start request, so the mode may switch between normal and logout while the
	 * service stays alive.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try{
			// Created on each start and must exist before the listener or any timer reads it.
			currentUserDBHelper = new CurrentUserDBHelper(MessageService.this,"currentUserDBHelper",null,DWConstants.SQLLite_VERSION);
			Bundle extras=intent.getExtras();
			// When there are no extras, the mode falls back to empty, which is the normal online
			// mode.
			if(extras!=null&& !"".equals(extras)&&!"null".equals(extras)){
				isout=extras.getString("isout");
			}else{
				isout="";
			}
			
		}catch(Exception e){
			SystemUtil.Log(e);
		}

		// Timer management runs off the main thread because MessageServiceTask and reStarLogin may
		// block on the network.
		new Thread() {
			public void run() {
				try{
                    // Logout mode: stops presence and location polling and relies on the hourly
                    // reconnect timer alone.
                    if(isout!=null&&"logout".equals(isout)){//服务关闭
                    	// stopSelf only asks the platform to stop the service, so the timer
                    	// changes below still run in this thread.
                    	if (DWConstants.pushSwitch) {
							MessageService.this.stopSelf();
						}
                        if (locationTimer != null) {
							locationTimer.cancel();
							locationTimer = null;
						}
                        if (presentTimer != null) {
							presentTimer.cancel();
							presentTimer = null;
						}
                        // The null check prevents a second hourly timer if logout is requested
                        // again.
                        if (receiveTimer == null) { // 判断当前timer是否运行中
                            receiveMessage(); // 消息接收
                        }
                    }else{//服务启动
                        // Normal mode: drops the hourly timer and ensures that exactly one
                        // presence timer and one location timer exist. The onCreate thread may
                        // already have created them.
                        if (receiveTimer != null) {
							receiveTimer.cancel();
							receiveTimer = null;
						}
                        if (presentTimer == null) { // 判断当前timer是否运行中
                            sendPresent(); // 在线保持
                        }
                        if (locationTimer == null) { // 判读当前timer是否运行
                            onCallbackLocation(); // 位置获取
                        }

				      // A new connection thread starts on every normal-mode start request.
				      new MessageServiceTask().start();
                    }
				}catch(Exception e){
					SystemUtil.Log(e);
				}				
			}
		}.start();

	}
	
	/**
	 * 会员卡修改维护信息用于推送修改通知
	 * @param vipName  会员卡扫描者
	 * @param typeStr  Push类型
	 * @param uvid     会员卡主键
	 * @param vid	                   企业主键
	 */
	public void vipSava(String vipName, String typeStr, String uvid, String vid){
		// A new helper is opened per call; name, uvid and vid pass through isStrNull, while
		// typeStr is stored as given.
		MessageServiceDBHelper messageServiceDBHelper = new MessageServiceDBHelper(MessageService.this,"MessageServiceDBHelper",null,
				DWConstants.SQLLite_VERSION);
		// The "sava" spelling belongs to the helper's own method name.
		messageServiceDBHelper.sava(SystemUtil.isStrNull(vipName), typeStr, SystemUtil.isStrNull(uvid), SystemUtil.isStrNull(vid));
	}

	/**
	 * Cancels every id that showNotification can post, 0 through 29 plus 100. These match the type
	 * values, because each notification uses its type as its id.
	 */
	public void onDestroy() {
		mNM.cancel(0);
		mNM.cancel(1);
		mNM.cancel(2);
		mNM.cancel(3);
		mNM.cancel(4);
		mNM.cancel(5);
		mNM.cancel(6);
		mNM.cancel(7);
		mNM.cancel(8);
		mNM.cancel(9);
		mNM.cancel(10);
		mNM.cancel(11);
		mNM.cancel(12);
		mNM.cancel(13);
		mNM.cancel(14);
		mNM.cancel(15);
		mNM.cancel(16);
		mNM.cancel(17);
		mNM.cancel(18);
		mNM.cancel(19);
		mNM.cancel(20);
		mNM.cancel(21);
		mNM.cancel(22);
		mNM.cancel(23);
		mNM.cancel(24);
		mNM.cancel(25);
		mNM.cancel(26);
		mNM.cancel(27);
		mNM.cancel(28);
		mNM.cancel(29);
		mNM.cancel(100);
		// Timers must be cancelled here because their threads would otherwise keep firing after
		// the service is gone.
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		if (presentTimer != null) {
			presentTimer.cancel();
			presentTimer = null;
		}
		if (receiveTimer != null) {
			receiveTimer.cancel();
			receiveTimer = null;
		}

	}
	
	//优惠抽奖    推送优惠券
    private void savePushPrise(WeakHashMap<String, String> map){
    	// The endtime field feeds three properties: the end time, the expiration date, and a
    	// display string prefixed with the localised end-time label.
    	MerchantDiscount merchantDiscount = new MerchantDiscount();
        merchantDiscount.setProductName(map.get("vname"));
        // Date fields go through SystemUtil.getDate, so their format is whatever that helper
        // accepts.
        merchantDiscount.setUseStartTime(SystemUtil.getDate(map.get("starttime")));
        merchantDiscount.setUseEndTime(SystemUtil.getDate(map.get("endtime")));
        merchantDiscount.setImageSrc((String)map.get("imageSrc"));
        merchantDiscount.setDescription((String)map.get("description"));
        merchantDiscount.setLocation((String)map.get("location"));
        merchantDiscount.setCode(map.get("vnumber"));
        merchantDiscount.setName(map.get("mname"));
        merchantDiscount.setType(SystemUtil.getToInt(map.get("vway")));
        // The label is read from resources, so the stored display text depends on the device
        // language at the time the push arrives.
        merchantDiscount.setUseEndTimeStr(getString(R.string.end_time)+SystemUtil.getDateString(map.get("endtime")));
        merchantDiscount.setExpirationDate(SystemUtil.getDate(map.get("endtime")));
                	
        DiscountFavoritesDBHelper discountFavoritesDBHelper = new DiscountFavoritesDBHelper(MessageService.this,"discountFavoritesDBHelper",null, DWConstants.SQLLite_VERSION);
        // The row is saved with fixed status arguments "0" and "1" under the current uid, made
        // null-tolerant by isStrNull.
        discountFavoritesDBHelper.save(merchantDiscount, "0", SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()), "1");
    }

	/**
	 * message 通知栏显示
	 */
	private void showNotification() {
		// Builds one notification per type, using the type as the id, so a new push of the same
		// type replaces the one still shown. Every PendingIntent uses request code 0 with
		// FLAG_UPDATE_CURRENT. Intents for the same activity class therefore share one
		// PendingIntent, and its extras become those of the latest notification posted.
		if (type == 0) {// 当收到message消息时

			ActivityManager activityManager = (ActivityManager) (MessageService.this
					.getSystemService(MessageService.ACTIVITY_SERVICE));
			boolean ischat = false;//判断有没有聊天界面标示
			try {
				// Only the top activity of the foreground task is checked, through
				// getRunningTasks(1).
				for (ActivityManager.RunningTaskInfo runningTaskInfo : activityManager.getRunningTasks(1)) {
					if (runningTaskInfo.topActivity.getClassName().equals("com.dragonwalker.andriod.activity.UserRosterChatActivity")) {// 在前台执行的类名
						ischat = true;
					}
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			}

			// When the chat screen is on top, a chat message is neither stored nor notified here.
			if (!ischat) {// 不在聊天界面则均显示notification
				if (userMsg.getFrom().split("@")[0] != null
						&& !userMsg.getFrom().split("@")[0].equals("null")) {
					// The sender name is the local part of the "from" JID, as in the subscribe
					// handling.
					String mfrom = userMsg.getFrom().split("@")[0];
					// Messages from this fixed sender name take the else branch and open the main
					// page titled with the app name. Other senders open the chat screen.
					if(!"dragonwalker".equals(mfrom)){
				        Notification notification = new Notification(R.drawable.default_avatar, userMsg.getBody(), System.currentTimeMillis());
						Intent intent = new Intent(this, UserRosterChatActivity.class);
						// Messages from "feedback" get neither a stored chat row nor a
						// notification.
						if (!mfrom.equals("feedback")) {
							String msg = userMsg.getBody();// 消息内容
							intent.putExtra("username", mfrom);
							UserRosterChatDBHelper userRosterChatDBHelper = new UserRosterChatDBHelper(
									MessageService.this,
									"userRosterChatDBHelper", null,
									DWConstants.SQLLite_VERSION);
							
							// Stores the message in chat history with the sender as both
							// participants and status "1" before notifying.
							userRosterChatDBHelper.save(
									mfrom,
									mfrom,
									msg,
									"1");
							
							// The "username" extra tells the chat screen which conversation to
							// open.
							PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(this, mfrom, msg,contentIntent);
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							// All chat notifications share id 0, so only the latest chat message
							// is shown.
							mNM.notify(type, notification);// 发送通知
						}
					}else{
						// Uses the app icon and app name instead of the avatar and sender.
						Notification notification = new Notification(R.drawable.icon, userMsg.getBody(), System.currentTimeMillis());
						Intent intent = new Intent(this, MainPageTabActivity.class);
						String msg = userMsg.getBody();// 消息内容
						PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(this, this.getString(R.string.app_name), msg,contentIntent);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						mNM.notify(type, notification);// 发送通知
					}
				}
			}
		} else if (type == 6) {// 消费会员卡记录时
			// Sets a static flag in DWConstantVariable before notifying; the recharge branch for
			// type 28 sets the same flag.
			DWConstantVariable.vipConsumeBoolean=true;
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 10) {// 注册会员审核通过
			// Approval and rejection leave the status letter in a static field and pass it in the
			// "ismsg" extra. Both also set isFinish.
			DWConstantVariable.listenString="A";
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			// The "isintent" extra names the screen the main page should show; several branches
			// use "MyVipActivity".
			intent.putExtra("ismsg", "A");
			intent.putExtra("isintent", "MyVipActivity");
			DWConstantVariable.isFinish=true;
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 11) {// 注册会员审核不通过
			DWConstantVariable.listenString="R";
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			DWConstantVariable.isFinish=true;
			intent.putExtra("ismsg", "R");
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 12) {// 注册会员开单消费
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 13) {// 点击了订阅获取VIP企业推送信息
			// Only the VIP advertisement branch sets isAdvPush.
			DWConstantVariable.isAdvPush=true;
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 14) {// 优惠使用时间过期
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 15) {// 发送添加联系人信息
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			// Contact pushes open the roster tab screen directly instead of the main page.
			Intent intent = new Intent(this, UserRostersTabBarActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 16) {// 添加联盟商家
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 17) {// 删除联盟商家
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 18) {// 抽奖获得礼品
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			// Prize-related types 18 to 20 route through the main page to
			// "FavoritesDiscountActivity"; types 21 and 22 open that activity directly without
			// extras.
			intent.putExtra("isintent", "FavoritesDiscountActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 19) {// 消费获得礼品
			Notification notification = new Notification(R.drawable.vip_record,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "FavoritesDiscountActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 20) {//礼品将要逾期
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "FavoritesDiscountActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 21) {//礼品已逾期
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			// Opening FavoritesDiscountActivity directly gives a PendingIntent separate from the
			// MainPageTabActivity ones.
			Intent intent = new Intent(this, FavoritesDiscountActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 22) {//使用完成礼品
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, FavoritesDiscountActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 23) {//删除过期杂志
			DWConstantVariable.isFinish=true;
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 24) {//删除商家对应的xml
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 25) {//删除会员卡对应的xml
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 26) {//推荐好友
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			// Friend recommendations and shared cards both add "ispush" set to "true" alongside
			// their target screen.
			intent.putExtra("isintent", "FriendRecommendActivity");
			intent.putExtra("ispush", "true");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 27) {//分享会员卡信息
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			intent.putExtra("ispush", "true");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 28) {// 会员卡充值时
			DWConstantVariable.vipConsumeBoolean=true;
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type==29) {//企业促销
			DWConstantVariable.isFinish=true;
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			intent.putExtra("isintent", "MyVipActivity");
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}else if (type == 100) {// 解析失败
			Notification notification = new Notification(R.drawable.icon,
					body, System.currentTimeMillis());
			Intent intent = new Intent(this, MainPageTabActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, this.getString(R.string.system_info), body, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNM.notify(type, notification);// 发送通知
		}
		// Cleared after every call, including type 9, for which no branch matches.
		userMsg = null;
	}
	
	/**
	 * Writes the status letter with the card number, barcode and message text from the push, keyed
	 * by uvid.
	 */
	private void setUserRecStatusFromUvid(WeakHashMap<String, String> map,String recstatus){
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this,"uservipDBHelper",null, DWConstants.SQLLite_VERSION);
		myVipDBHelper.setRecStatus((String)map.get("uvid"), (String)map.get("vnumber"), (String)map.get("barCode"), (String)map.get("msgdesc"), recstatus);
	}

	/**
	 * 添加联盟商家
	 * @param mcid
	 * @param pmcid
	 * @param name
	 * @param servicedetail
	 * @param location
	 * @param longitude
	 * @param latitude
	 * @param relationmobile
	 */
	private void setAddMerchantUnion(String mcid,String pmcid,String name,String servicedetail,String location,String longitude,String latitude,String relationmobile){
		// Opens a helper per call and hands all fields to setAdd unchanged; the helper receives
		// coordinates as strings.
		MerchantUnionDBHelper merchantUnionDBHelper=new MerchantUnionDBHelper(MessageService.this,"merchantUnionDBHelper",null, DWConstants.SQLLite_VERSION);
		merchantUnionDBHelper.setAdd(mcid, pmcid, name, servicedetail, location, longitude, latitude, relationmobile);
	}

	/**
	 * 删除联盟商家
	 * @param mcid
	 * @param pmcid
	 */
	private  void setDelMerchantUnion(String mcid,String pmcid){
		// Removes the union entry identified by the two merchant ids.
		MerchantUnionDBHelper merchantUnionDBHelper=new MerchantUnionDBHelper(MessageService.this,"merchantUnionDBHelper",null, DWConstants.SQLLite_VERSION);
		merchantUnionDBHelper.setDel(mcid, pmcid);
	}

	/**
	 * 点击了订阅获取VIP企业推送信息
	 * @param map
	 */
	private void setPushVipAd(WeakHashMap<String, String> map){
		// Stores the advertisement title and description against the vid.
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this,"uservipDBHelper",null, DWConstants.SQLLite_VERSION);
		myVipDBHelper.setpushVipAd((String)map.get("vid"), (String)map.get("advtitle"), (String)map.get("advdesc"));
	}

	/**
	 * 注册会员开单消费
	 * @param uvid
	 * @param map
	 */
	private void setCustomDetail(String uvid,WeakHashMap<String, String> map){
		// Saves both detail strings from the push against the given uvid.
		MyVipDBHelper myVipDBHelper=new MyVipDBHelper(MessageService.this,"uservipDBHelper",null, DWConstants.SQLLite_VERSION);
		myVipDBHelper.setCustomDetail(uvid, (String)map.get("customDetail"), (String)map.get("customDetail2"));
	}

	/**
	 * 将xml转化为Map集合
	 * @param xml
	 * @return
	 */
	private WeakHashMap<String, String> xmlToMap(String xml){
		// Parses the entire packet XML with XmlParser; callers treat a null result as "nothing to
		// store".
		XmlParser xmlParser=new XmlParser(xml);
		WeakHashMap<String, String> xmlMap=xmlParser.getWeakHashMap_xml();
		return xmlMap;
	}

	/**
	 * 解析xml，保存至数据库
	 * @param xml
	 */
	private void setXmltoInfo(String xml) {
		// Parses the packet and passes the resulting map straight to upDataVip.
		WeakHashMap<String, String> xmlMap=xmlToMap(xml);
		MyVipDBHelper myVipDBHelper =new MyVipDBHelper(MessageService.this,"uservipDBHelper",null, DWConstants.SQLLite_VERSION);
		myVipDBHelper.upDataVip(xmlMap);
	}

	/**
	 * 添加联系人
	 * @param uid
	 * @param phone
	 * @param cuid
	 */
	public void setPhoneBook(String uid,String phone,String cuid){
		// Saves the contact row through UserPhoneBookDBHelper.sava.
		UserPhoneBookDBHelper userPhoneBookDBHelper=new UserPhoneBookDBHelper(MessageService.this,"userPhoneBookDBHelper",null, DWConstants.SQLLite_VERSION);
		userPhoneBookDBHelper.sava(uid, phone, cuid);
	}

	/**
	 * 抽奖获得礼品 消费获得礼品 数据库操作
	 */
	public void setdwprise(UserPrize userprize){
		// Uses the application context and tags the prize with the current user name and status
		// "0".
		UserPrizeDBHelper userPrizeDBHelper=new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null, DWConstants.SQLLite_VERSION);
		userPrizeDBHelper.save(userprize, currentUserDBHelper.getCurrentUserName(), "0");
	}

	/**
	 * 使用完成礼品
	 * @param upid
	 */
	public void setConsumePrise(String upid){
		// Deletes by upid alone, while setDeletePrise also passes the user name.
		UserPrizeDBHelper userPrizeDBHelper=new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null, DWConstants.SQLLite_VERSION);
		userPrizeDBHelper.deleteByupid(upid);
	}

	/**
	 * 删除过期礼品
	 * @param username
	 * @param upid
	 */
	public void setDeletePrise(String username,String upid){
		// Deletes the prize matching both the user name and the upid.
		UserPrizeDBHelper userPrizeDBHelper=new UserPrizeDBHelper(getApplicationContext(),"userPrizeDBHelper",null, DWConstants.SQLLite_VERSION);
		userPrizeDBHelper.deleteByupid(username, upid);
	}

	/***
	 * 在线保持
	 */
	public void sendPresent() {
		// Replaces the field without cancelling any earlier timer; onStart's null check is what
		// normally prevents a second one.
		presentTimer = new Timer();
		// The first run comes after 60 seconds, then every 60 seconds on the timer's thread.
		presentTimer.schedule(new TimerTask() {
			public void run() { // 服务器能接收到的在线
				timeMessage(); // 在线保持 
			}
		}, 60000, 60000); // 60秒 （毫秒）
	}
	
	/**
	 * Online mode sends a presence packet when connected and authenticated, otherwise reconnects.
	 * Logout mode instead closes the connection after 20 idle seconds.
	 */
	private void timeMessage(){
		if(isout!=null&&"logout".equals(isout)){
			try{
				// For example, a message at time T followed by a tick at T plus 25 seconds gives
				// 25000 > 20000, so the connection is closed and set to null.
				if(System.currentTimeMillis()-lastReceiveTime>20*1000){//两次消息接收事件大于20秒
					XMPPConnections.connection.disconnect();//断开服务器的连接
					XMPPConnections.connection=null;
				}
			}catch(Exception e){
				SystemUtil.Log(e);
			}
		}else{
			try{
				// The presence packet comes from XMPPClient.getPresent before the connection state
				// is checked.
				Packet present = XMPPClient.getPresent();
				if(XMPPClient.connection!=null&&XMPPClient.connection.isConnected()&&XMPPClient.connection.isAuthenticated()){
					XMPPClient.connection.sendPacket(present);
					// A different connection ID means a new connection, which lacks the listener,
					// so the listener is attached to it; sockeId itself is not updated here.
					if(!this.sockeId.equals(XMPPClient.connection.getConnectionID())){
						XMPPClient.connection.addPacketListener(packetListener, null);
					}
				}else{
					// A dropped or unauthenticated connection triggers a reconnect, and so does
					// any exception while sending.
					reStarLogin();
				}
			}catch(Exception e){
				SystemUtil.Log(e);
				reStarLogin();
			}
		}
	}

	/**
	 * Hourly reconnect used in logout mode; the first timed run comes an hour later, so
	 * reStarLogin is also called right away.
	 */
	private void receiveMessage() {
		receiveTimer = new Timer();
		receiveTimer.schedule(new TimerTask() {
			public void run() {
				reStarLogin(); // 服务器连接状态检查,离线状态消息发送
			}
		}, 3600000, 3600000); // 1小时 （毫秒）
		// Runs on the caller's thread, which in onStart is the background start thread.
		reStarLogin();
	}

	/**
	 * Reconnects through XMPPClient, attaches the listener to the new connection and logs in with
	 * the resource string "a_zkungfu_1.0"; any failure is only logged.
	 */
	private void reStarLogin() {
		try {
			// Credentials are loaded from the current-user table only when no user name is held in
			// memory.
			if(XMPPClient.currentUserName==null||"".equals(XMPPClient.currentUserName)){
				XMPPClient.currentUserName=currentUserDBHelper.getCurrentUserName();
				XMPPClient.currentPassword=currentUserDBHelper.getCurrentUserPwd();
			}
			// Replaces the shared static connection, which timeMessage and MessageServiceTask also
			// read.
			XMPPClient.connection = XMPPClient.getReConnection(); 
			if(XMPPClient.connection!=null){
				// Records the new connection ID so timeMessage does not attach the listener to
				// this connection a second time.
				this.sockeId=XMPPClient.connection.getConnectionID();
				XMPPClient.connection.addPacketListener(packetListener, null);
			}
			// login runs after the listener is attached, so packets sent right after
			// authentication are not missed.
			XMPPClient.connection.login(XMPPClient.currentUserName, XMPPClient.currentPassword,"a_zkungfu_1.0");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/*
	 * 获取当前用户地理位置信息
	 */
	public void onCallbackLocation() {

		// Every five minutes, starting five minutes after scheduling, the device location is
		// refreshed into the static GoogleMapUtil.location.
		locationTimer = new Timer();
		locationTimer.schedule(new TimerTask() {
			public void run() {
				// Each tick starts a new thread, so a slow location lookup does not hold up the
				// timer's thread.
				new Thread() {
					public void run() {
						try {
							GoogleMapUtil.location = GoogleMapUtil
									.getInitLocation(getApplicationContext());
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
					}
				}.start();
			}
		}, 5 * 60 * 1000, 5 * 60 * 1000); // 5分钟 （毫秒）
	}
	
	/**
	 * Thread that opens the initial connection in normal mode and attaches the packet listener.
	 */
	public class MessageServiceTask extends Thread{
		public void run() {//隐藏服务启动线程
			// Looper.prepare gives this thread a message queue before the connection is made.
			Looper.prepare();

			try{
				// Uses getConnection here, while reStarLogin uses getReConnection; no login is
				// sent from this thread.
				XMPPClient.connection = XMPPClient.getConnection();
				if(XMPPClient.connection!=null){
					sockeId=XMPPClient.connection.getConnectionID();
			        XMPPClient.connection.addPacketListener(packetListener, null); // 注册View负责接收
				}
			}catch(Exception e){
				SystemUtil.Log(e);
			}

			// Keeps the thread alive on its looper; nothing in this class quits it, so each
			// normal-mode start leaves one such thread running.
			Looper.loop();
		}
	}
}
