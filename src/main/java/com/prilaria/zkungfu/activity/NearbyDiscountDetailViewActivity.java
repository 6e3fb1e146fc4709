/*
 * Shows one prize or discount coupon for the current user, chosen by the "upid" extra, and lets
 * the user activate it, give it to a contact, report it or open its address on a map. onCreate
 * renders at once when the local database has the record; otherwise it asks RefreshDate to fetch
 * it and waits for contentHandler, which then runs setDate and setView in that order. setView
 * fills the layout, starts an XMPP request whose reply (UserPrizeHandler) adds the merchant name
 * and address link, and puts the buttons in one of three states. Activating saves the time, starts
 * a one-second countdown through handler and runnable, and swaps the product picture for a barcode
 * drawn by LoadImage. Tapping the picture toggles between the two.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeActivationTimeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.ZkungfuAwardDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.RefreshDate;
import com.prilaria.zkungfu.activity.util.Statistics;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.DataDelXMPPClient;
import com.prilaria.zkungfu.xmpp.UserPrizeXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.UserPrizeListPacket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 点击团购图片或详细按钮查看该打折信息详情页面
 */
public class NearbyDiscountDetailViewActivity extends Activity {

	TextView titleView;
	Button discount_deliver;// 用户赠送按钮
	Button discount_activation;// 激活按钮
	Button discount_feedback;// 投诉反馈按钮
	String mcdid;
	ImageView discountImg; // 该商品的缩略图
	TextView discountName;// 该商品名称控件
	TextView discountPrice;// 该商品价格
	TextView discountInfo;// 该商品基本描述
	TextView discountEndTime; // 本团购信息结束时间
	TextView discountUsetime;// 本团购信息使用时间
	LinearLayout linerlayout;
	TextView discount_card_name;
	TextView discount_card;
	TextView prise_info;
	String type;
	LinearLayout linerlayout2;
	LinearLayout LinearLayout03;
	TextView disocuntAdd;// 商家地址
	UserPrizeActivationTimeDBHelper userPrizeActivationTimeDBHelper;// 激活时间保存的DBhelper类对象
	CurrentUserDBHelper currentUserDBHelper;// 获得当前登陆用户信息的DBhelper类对象
	String upid;// 电子组织获奖upid
	String usetime;// 使用时间
	String description;// 打折的详细描述
	String discountprice;// 商品的折扣价
	String originalprice;// 商品的原价
	String activationtime;// 激活后的时间
	/**
	 * Target width in pixels for the product picture, set in setView and read by DiscountImgTask
	 * when it scales the download.
	 */
	int imgwidth;// 图片压缩大小
	String neardydiscount;// 打折开始或结束时间
	TextView card;// 打折卡激活条形码
	Context context;// 上下文
	/**
	 * True when the page opens on an already activated prize, so the first countdown tick works
	 * out the time left from activationtime instead of only counting down from recLen.
	 */
	boolean istime;// 倒计时是否需要根据激活时间重新计算

	ArrayList<WeakHashMap<String, Object>> userprizeMapList = new ArrayList<WeakHashMap<String, Object>>();

	// userPrize电子组织获奖的对象
	UserPrize userPrize;
	/**
	 * Prize returned by the XMPP reply in UserPrizeHandler, separate from userPrize loaded from
	 * the database; onAdd reads the address name from this one.
	 */
	UserPrize userprize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before any setContentView, which here only happens later inside setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// The helpers are built before the extras are read because countUpid and
		// getCurrentUserName below need them.
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext(), "userPrizeDBHelper", null, DWConstants.SQLLite_VERSION);
		userPrizeActivationTimeDBHelper = new UserPrizeActivationTimeDBHelper(getApplicationContext(), "userPrizeActivationTimeDBHelper", null, DWConstants.SQLLite_VERSION);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			upid = (String) extras.getString("upid");
			type = (String) extras.getString("type");
			activationtime = extras.getString("activationtime");
			// A count of one or more for this upid under the current user name means the record is
			// local, so it renders without a network round trip.
			if (userPrizeDBHelper.countUpid(upid, currentUserDBHelper.getCurrentUserName()) >= 1) {
				setDate();
				setView();
			} else {
				// When RefreshDate.Handler returns true the page closes; when it returns false the
				// page stays blank until contentHandler gets a message. With no extras at all,
				// nothing is loaded and no layout is set.
				if (RefreshDate.Handler(type, contentHandler, getApplicationContext(), currentUserDBHelper.getCurrentUid(), upid)) {
					this.finish();
				}
			}
		}
	}

	// 填充数据
	void setDate() {
		// setView dereferences userPrize throughout, so this load has to come first; both callers
		// keep that order.
		userPrize = userPrizeDBHelper.loadUpid(upid, currentUserDBHelper.getCurrentUserName());
	}

	// 页面显示数据
	void setView() {
		setContentView(R.layout.alldiscountinfo);
		
		titleView = (TextView)findViewById(R.id.title);	
		discount_deliver = (Button) findViewById(R.id.discount_deliver);
		discount_activation = (Button) findViewById(R.id.discount_activation);
		discount_feedback = (Button) findViewById(R.id.discount_feedback);
		discountImg = (ImageView) findViewById(R.id.discount_img);
		discountName = (TextView) findViewById(R.id.discount_name);
		discountInfo = (TextView) findViewById(R.id.discount_info);
		discountEndTime = (TextView) findViewById(R.id.discount_endtime);
		discountUsetime = (TextView) findViewById(R.id.discount_usetime);
		linerlayout = (LinearLayout) findViewById(R.id.ListView01);
		linerlayout2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		discount_card_name = (TextView) this.findViewById(R.id.discount_card_name);
		discount_card = (TextView) findViewById(R.id.discount_card_time);
		prise_info = (TextView) findViewById(R.id.prise_info);
		LinearLayout03 = (LinearLayout) findViewById(R.id.LinearLayout03);
		disocuntAdd = (TextView) findViewById(R.id.discount_add);
		card = (TextView) findViewById(R.id.discount_card);

		// For example, a 480-pixel-wide display gives 470, leaving a small margin around the
		// picture.
		imgwidth = this.getWindowManager().getDefaultDisplay().getWidth() - 10;// 取得屏幕宽度

		// 团购上的图片
		if (SystemUtil.isStrNull(userPrize.getImagesrc()) != null && !"".equals(SystemUtil.isStrNull(userPrize.getImagesrc()))) {
			// The bundled default image shows until DiscountImgTask finishes and replaces it.
			int discount_img = R.drawable.default_discount;
			discountImg.setImageResource(discount_img);// 团购图片;
			new DiscountImgTask().execute(SystemUtil.isStrNull(userPrize.getImagesrc()));
		}

		// 优惠商品的名字
		if (userPrize.getMname() != null && !"".equals(userPrize.getMname())) {
			discountName.setVisibility(View.VISIBLE);
			discountName.setText(userPrize.getMname());// 团购名称
		} else {
			discountName.setVisibility(View.GONE);
		}
		// The title is set and the extra XMPP request is sent only when the name is present and
		// not the literal text "null"; the reply is handled later on this thread by
		// UserPrizeHandler.
		if (SystemUtil.isStrNull(userPrize.getName()) != null && !"null".equals(SystemUtil.isStrNull(userPrize.getName()))) {
			titleView.setText(SystemUtil.isStrNull(userPrize.getName()));// 获奖名称
			if (upid != null) {
				UserPrizeHandler userPrizeHandler = new UserPrizeHandler();
				UserPrizeXMPPClient userPrizeXMPPClient = new UserPrizeXMPPClient(SystemUtil.isStrNull(upid), userPrizeHandler);
				boolean handleresult = userPrizeXMPPClient.handle(context);
				if (!handleresult) {
					Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
		}

		// 优惠详细信息
		if (description != null && !"".equals(description)) {
			discountInfo.setVisibility(View.VISIBLE);
			discountInfo.setText(description);
		} else {
			discountInfo.setVisibility(View.GONE);
		}

		// 优惠价格
		discountPrice = (TextView) findViewById(R.id.discount_price);
		// The price row is hidden in every case.
		discountPrice.setVisibility(View.GONE);

		// 优惠结束时间
		if (getEndTime1(getEndTime(userPrize.getEffectivetime())) != null && !"".equals(getEndTime1(getEndTime(userPrize.getEffectivetime()))) && !"使用时间:无期限".equals(getEndTime1(getEndTime(userPrize.getEffectivetime())))) {
			discountEndTime.setVisibility(View.VISIBLE);
			discountEndTime.setText(getEndTime1(getEndTime(userPrize.getEffectivetime())));
		} else {
			discountEndTime.setVisibility(View.GONE);
		}

		// 优惠的使用时间
		if (usetime != null && !"".equals(usetime)) {
			discountUsetime.setVisibility(View.VISIBLE);
			discountUsetime.setText(usetime);
		} else {
			discountUsetime.setVisibility(View.GONE);
		}

		// 打折卡组件控制//打折开始结束时间,打折信息结束隐藏按钮,打折信息发放给好友隐藏按钮
		if (neardydiscount == null || "null" == neardydiscount || "".equals(neardydiscount)) {
			if (activationtime != null && !"".equals(activationtime)) {
				discount_activation.setEnabled(false);
				// istime is set true a few lines later, but the runnable runs on this same thread
				// no sooner than a second from now, so its first tick sees true.
				handler.postDelayed(runnable, 1000);
				discount_activation.setTextColor(R.color.black);
				discountImg.setOnClickListener(onClickImg);
				discount_deliver.setEnabled(false);
				discount_deliver.setTextColor(R.color.black);
				discount_feedback.setOnClickListener(onFeedback);
				card.setText(new StringBuilder().append(getString(R.string.discount_card)).append(SystemUtil.isStringNull(userPrize.getCode())).toString());
				// The 24 here is the same span the countdown starts from in recLen.
				prise_info.setText(new StringBuilder().append(getString(R.string.discount_activation_1)).append(24).append(getString(R.string.discount_activation_2)).append(getString(R.string.discount_activation_3)).toString());
				istime = true;
			} else {
				// Not activated yet: the card rows stay hidden and only here do the deliver and
				// activate buttons get listeners.
				discount_card_name.setVisibility(View.GONE);
				linerlayout2.setVisibility(View.GONE);
				discount_deliver.setOnClickListener(onDeliver);
				discount_feedback.setOnClickListener(onFeedback);
				discount_activation.setOnClickListener(onClickListener);
				card.setText(new StringBuilder().append(getString(R.string.discount_card)).append(SystemUtil.isStringNull(userPrize.getCode())).toString());
				prise_info.setText(new StringBuilder().append(getString(R.string.discount_activation_1)).append(24).append(getString(R.string.discount_activation_2)).append(getString(R.string.discount_activation_3)).toString());
			}
		} else {
			linerlayout.setVisibility(View.GONE);
			linerlayout2.setVisibility(View.GONE);
			LinearLayout03.setVisibility(View.GONE);
			discount_card.setVisibility(View.GONE);
			card.setVisibility(View.GONE);
			discount_card_name.setVisibility(View.GONE);
			prise_info.setVisibility(View.GONE);
			// Integer.parseInt throws NumberFormatException for a non-numeric uid; contentHandler
			// catches that and closes the page, but the call from onCreate does not catch it.
			Statistics.statistics(this, SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(), Integer.parseInt(SystemUtil.isStrNull(userPrize.getUid())), 1, "1"), getApplicationContext());
		}
	}

	// 用户赠送按钮,发送点击跳到通讯录页面
	View.OnClickListener onDeliver = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			// CLEAR_TOP pops activities above an existing roster activity; type "8" plus upid and
			// uid tell that page which prize is being given.
			i.setClass(NearbyDiscountDetailViewActivity.this, UserRostersTabBarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("username", currentUserDBHelper.getCurrentUserName());
			i.putExtra("isprise", "isprise");
			i.putExtra("upid", upid);
			i.putExtra("uid", SystemUtil.isStrNull(userPrize.getUid()));
			i.putExtra("type", "8");
			startActivity(i);
		}
	};

	// 条形码图片的隐藏于显示以及bitmap对象回收
	View.OnClickListener onClickImg = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The view is cleared before recycling so it never draws a recycled bitmap. bmp may
			// hold either the barcode from showImg or the raw download from DiscountImgTask.
			discountImg.setImageBitmap(null);
			if (backBitmap != null && !backBitmap.isRecycled()) {
				backBitmap.recycle();// 释放backBitmap
				backBitmap = null;
			}
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			// isImg true means the product picture is showing, so the barcode is loaded; showImg
			// sets isImg false once the barcode is displayed.
			if (isImg == true) {// 显示条形吗
				new LoadImage().start();
			} else {
				// 显示原来的图片
				new DiscountImgTask().execute(SystemUtil.isStrNull(userPrize.getImagesrc()));
				// isImg is reset as soon as the download starts, not when it finishes.
				isImg = true;
			}

		}
	};

	/**
	 * Current time text written by the countdown runnable on each computing tick.
	 */
	String new_tiem;
	// 跳转地图
	View.OnClickListener onAdd = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// This listener is set only from UserPrizeHandler, so userprize is non-null by then;
			// the map opens only when isAddNull accepts the coordinates and location.
			if (SystemUtil.isAddNull(userPrize.getLatitude(), userPrize.getLongitude(), SystemUtil.isStrNull(userprize.getLocation()))) {
				Intent i = new Intent();
				i.setClass(NearbyDiscountDetailViewActivity.this, AddressActivity.class);
				i.putExtra("latitude", Double.parseDouble(SystemUtil.isStrNull(userPrize.getLatitude())));
				i.putExtra("longitude", Double.parseDouble(SystemUtil.isStrNull(userPrize.getLongitude())));
				i.putExtra("addressname", SystemUtil.isStrNull(userprize.getLocation()));
				startActivity(i);
			}
		}
	};

	// 投诉反馈按钮跳转到反馈页面
	View.OnClickListener onFeedback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent newIntent = new Intent();
			newIntent.setClass(NearbyDiscountDetailViewActivity.this, FeedBackActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The prize name goes to the feedback page under the key "msn".
			newIntent.putExtra("msn", SystemUtil.isStrNull(userPrize.getName()));// 团购信息
			startActivity(newIntent);
		}
	};

	// 用户激活按钮点击弹出对话框，点击确定将此信息放入激活信息状态表中
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View view) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(NearbyDiscountDetailViewActivity.this);
				builder.setMessage(new StringBuilder().append(getString(R.string.discount_activation_1)).append(24).append(getString(R.string.discount_activation_2)).toString());
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// 激活完成，禁用按钮并变换字体颜色
						isuse = true;
						// istime is set false below before this first tick can run, so the
						// countdown simply steps down from recLen, which starts at 24:00:00.
						handler.postDelayed(runnable, 1000);// 打开定时器，执行操作
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Stored in the same yyyy-MM-dd HH:mm:ss pattern the runnable uses when it
						// later works out the time left from activationtime.
						activationtime = df.format(curDate);
						// 将激活事件保存
						userPrizeActivationTimeDBHelper.save(currentUserDBHelper.getCurrentUserName(), upid, activationtime);
						discount_activation.setTextColor(R.color.black);// 字体颜色变暗
						discount_activation.setEnabled(false);// 禁用激活按钮
						discount_deliver.setEnabled(false);
						discount_deliver.setTextColor(R.color.black);
						new LoadImage().start();// 显示条形码图片
						istime = false;
						discountImg.setOnClickListener(onClickImg);
						linerlayout2.setVisibility(View.VISIBLE);
						discount_card_name.setVisibility(View.VISIBLE);
						card.setVisibility(View.VISIBLE);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

			} catch (Exception e) {
				// Any failure while building the dialog is only logged; the button stays enabled.
				SystemUtil.Log(e);
			}

		}
	};

	/**
	 * Returns "" for null, empty or the no-limit text. Otherwise it keeps the first 10 characters,
	 * the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss value, after the end-time label. Text shorter
	 * than 10 characters makes substring throw, and that text is returned unchanged.
	 */
	private String getEndTime1(String userprize) {
		String endTime = "";
		if (userprize == null || "".equals(userprize) || "使用时间:无期限".equals(userprize)) {
			return endTime;
		}
		try {
			String time = userprize.substring(0, 10);
			endTime = new StringBuilder().append(getString(R.string.hk_end_time)).append(time).toString();
		} catch (Exception e) {
			endTime = userprize;
		}
		return endTime;
	}

	/**
	 * A non-null Date is formatted as yyyy-MM-dd HH:mm:ss. For null the result comes from
	 * SystemUtil.getDateStringStr, and if that is empty it becomes the usage-time label, a colon
	 * and the no-end-time text.
	 */
	private String getEndTime(Date userprize) {
		String endTime = "";
		if (userprize != null && !"".equals(userprize)) {
			SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			endTime = date_formate1.format(userprize);
		} else {
			endTime = SystemUtil.getDateStringStr(userprize);
			if (endTime == null || "".equals(endTime)) {
				endTime = new StringBuilder().append(getString(R.string.usage_time_label)).append(":").append(getString(R.string.hk_no_end_time)).toString();
			}
		}
		return endTime;
	}

	/**
	 * what 1 means the fetch succeeded and the page renders; what 0 means a network error and the
	 * page closes. Other values are ignored, and any exception while rendering also closes the
	 * page.
	 */
	Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					setDate();
					setView();
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				finish();
			}

		}
	};

	UserPrizeDBHelper userPrizeDBHelper;// userPrize电子组织获奖的DBhelper类对象
	/**
	 * Barcode decoded by LoadImage at one third size.
	 */
	private Bitmap backBitmap;// 打折卡条形码图片
	Bitmap bmp = null;// 打折卡条形码图片
	/**
	 * Product picture scaled to imgwidth; it is the bitmap shown, while bmp keeps the unscaled
	 * download.
	 */
	Bitmap discountBmp = null;// 修改后的商品图片
	boolean isImg = true;// 判断现在显示的是条形码，还是原来的图片

	@Override
	public void finish() {
		// The bitmaps are freed after the view is detached from them, so the ImageView does not
		// draw a recycled bitmap while closing.
		super.finish();
		if (discountImg != null) {
			discountImg.setImageBitmap(null);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		}
		if (discountBmp != null && !discountBmp.isRecycled()) {
			discountBmp.recycle();
			discountBmp = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the countdown stops posting to a destroyed page.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, not auto-repeats. Without an activation in this
		// session the page just closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				if (!isuse) {
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.discount_back));
					builder.setTitle(getString(R.string.title));
					builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteHandle deletehandle = new DeleteHandle();
							// Asks the server to delete the activated prize. If the request cannot
							// be sent, the upid is stored with 0 in ZkungfuAwardDBHelper; either
							// way upid is returned with RESULT_CANCELED.
							DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(userPrize.getUpid(), "DeleteUserPrize", deletehandle);
							boolean handleresult = merchantXMPPC.handle();
							if (!handleresult) {
								ZkungfuAwardDBHelper zkungfudb = new ZkungfuAwardDBHelper(NearbyDiscountDetailViewActivity.this.context, "ZkungfuAwardDBHelper", null, DWConstants.SQLLite_VERSION);

								if (userPrize != null) {
									zkungfudb.save(String.valueOf(userPrize.getUpid()), 0);
								}
							}
							Intent intent = new Intent(NearbyDiscountDetailViewActivity.this, FavoritesDiscountActivity.class);
							intent.putExtra("upid", String.valueOf(userPrize.getUpid()));
							setResult(RESULT_CANCELED, intent);
							dialog.dismiss();
							NearbyDiscountDetailViewActivity.this.finish();
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return false;
	}

	/**
	 * Created on the UI thread in the dialog callback, so xmppCallback, called from the XMPP side,
	 * hands the reply back here as a message.
	 */
	class DeleteHandle extends Handler implements XMPPCallbackInterface {
		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			if (packet.getError() == null) {
				// The "error" flag is true when the reply has no error; handleMessage stores the
				// upid with 0 only when the flag is false, which is the same record the
				// send-failure path writes.
				data.putBoolean("error", true);
			} else {
				data.putBoolean("error", false);
			}
			msg.setData(data);
			this.sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			super.handleMessage(msg);
			Boolean error = msg.getData().getBoolean("error");
			if (!error) {
				ZkungfuAwardDBHelper zkungfudb = new ZkungfuAwardDBHelper(NearbyDiscountDetailViewActivity.this.context, "ZkungfuAwardDBHelper", null, DWConstants.SQLLite_VERSION);

				if (userPrize != null) {
					zkungfudb.save(String.valueOf(userPrize.getUpid()), 0);
				}
			}
		}
	}

	/**
	 * Receives the barcode from LoadImage on the UI thread. isImg turns false only once a live
	 * bitmap is shown, so the next tap switches back to the product picture.
	 */
	Handler showImg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bmp = (Bitmap) msg.obj;
			if (bmp != null && !bmp.isRecycled()) {
				discountImg.setImageBitmap(bmp);
				isImg = false;
			}
		}
	};

	/**
	 * Downloads through PicUtil with the .dwcache/ directory, then scales to imgwidth and keeps
	 * the aspect ratio. For example, with imgwidth 470 a 235x100 bitmap gives a ratio of 2.0 and a
	 * 470x200 result.
	 */
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			String url = (String) params[0];
			String cacheDir = PicUtil.makeDirs(NearbyDiscountDetailViewActivity.this, ".dwcache/").getAbsolutePath();
			bmp = PicUtil.loadImageUrl(cacheDir, url);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && !result.isRecycled()) {
				double widthOfRatio = (double) imgwidth / result.getWidth();
				int imgSize = (int) (result.getHeight() * widthOfRatio);
				discountBmp = PicUtil.resizeImage(result, imgwidth, imgSize);
				discountImg.setImageBitmap(discountBmp);// 商品图片;
			}

		}
	}

	/**
	 * Countdown text in HH:mm:ss form, shown on discount_card; the timer stops once it reads
	 * 00:00:00.
	 */
	private String recLen = "24:00:00";
	boolean isuse = false;

	// 定时器显示激活时间
	Handler handler = new Handler();
	/**
	 * Runs on the UI thread once a second. A computing tick, when istime is true, derives recLen
	 * from activationtime and then clears istime; later ticks pass recLen to SystemUtil.addtiem.
	 * If activationtime is null, empty or "null", nothing is reposted and the timer stops.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (istime) {
				if (activationtime != null && !"null".equals(activationtime) && !"".equals(activationtime)) {
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					new_tiem = df.format(curDate);
					// The whole activation date and time is compared with now, so a prize
					// activated a day or more ago has no time left, and the result is taken off
					// recLen.
					String time = activationtime;
					String countdown1 = SystemUtil.addtiem1(new_tiem, time);
					recLen = SystemUtil.addtiem(recLen, countdown1);
					discount_card.setText(recLen);
					istime = false;
					if ("00:00:00".equals(recLen)) {
						handler.removeCallbacks(runnable);
					} else {
						handler.postDelayed(this, 1000);
					}
				}
			} else {
				String countdown1 = SystemUtil.addtiem(recLen);
				recLen = countdown1;
				if ("00:00:00".equals(recLen)) {
					handler.removeCallbacks(runnable);
				} else {
					discount_card.setText(recLen);
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Builds the barcode file name from the image URL. For ".../static/a/b.jpg", ss is
	 * ["a","b.jpg"], giving .dwcache/a/backBit plus upid plus b.jpg, so each prize draws its
	 * barcode once and reuses the file.
	 */
	public class LoadImage extends Thread {
		@Override
		public void run() {
			try {
				String[] s = SystemUtil.isStrNull(userPrize.getImagesrc()).split("/static/");
				File cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/");
				// A URL without "/static/" or without a further slash throws here; the catch only
				// logs it, and the picture stays cleared.
				String[] ss = s[1].split("/");
				File backBitFile = new File(cacheDir + "/" + ss[0] + "/backBit" + upid + ss[1]);
				if (!backBitFile.exists()) {
					PicUtil.drawTextAndBarcodeAtBitmapUserPrize(PicUtil.readBitMap(NearbyDiscountDetailViewActivity.this, R.drawable.barcode_card), SystemUtil.isStringNull(userPrize.getCode()), SystemUtil.isStringNull(userPrize.getCode()), SystemUtil.isStringNull(userPrize.getBarcodetype()), backBitFile);
				}
				FileInputStream is = new FileInputStream(backBitFile);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// Decodes at one third of each dimension, so a 900x300 file becomes 300x100, to
				// save memory.
				opts.inSampleSize = 3;
				BufferedInputStream bIs = new BufferedInputStream(is);
				backBitmap = BitmapFactory.decodeStream(bIs, null, opts);
				is.close();
				// The bitmap goes to showImg because views may only be touched on the UI thread.
				Message message = showImg.obtainMessage(0, backBitmap);
				showImg.sendMessage(message);
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
	}

	/**
	 * Same hand-off as DeleteHandle: xmppCallback wraps the packet in a message, and handleMessage
	 * runs on the UI thread.
	 */
	class UserPrizeHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle.getSerializable("data");
			// The whole packet is first read as an AndroidIQPacket to check success, then the same
			// object is read as a UserPrizeListPacket for the list.
			if (!iqPacket.isSucceed()) {
				Toast.makeText(NearbyDiscountDetailViewActivity.this.getParent(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			} else {
				UserPrizeListPacket userPrizeListPacket = (UserPrizeListPacket) bundle.getSerializable("data");
				List<UserPrize> userPrize = userPrizeListPacket.getaddUserPrize();
				for (int i = 0; i < userPrize.size(); i++) {
					// userprize ends up as the last list entry. Only entries with a longitude show
					// the merchant name, turn on the address link and reveal its row.
					userprize = userPrize.get(i);
					if (userprize.getLongitude() != null) {
						if (SystemUtil.isStrNull(userprize.getMname()) != null && !"".equals(SystemUtil.isStrNull(userprize.getMname()))) {
							discountName.setVisibility(View.VISIBLE);
							discountName.setText(SystemUtil.isStrNull(userprize.getMname()));
						}
						disocuntAdd.setOnClickListener(onAdd);
						LinearLayout03.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
