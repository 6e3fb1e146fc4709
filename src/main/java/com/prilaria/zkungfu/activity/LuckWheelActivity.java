/*
 * Lucky wheel for one merchant. Prizes from the local LuckWheelDBHelper table fill a grid, and a
 * draw picks a cell at random on the device. A real prize must be claimed from the server before
 * it counts as won. The daily allowance is clientNum minus what MerchantPrizeDBHelper.getIndex
 * reports for this user, day and merchant, and showTimes displays it. PrizeHandler and DrawHandler
 * are built on the main thread; they forward server packets from the XMPP callback there, then
 * update the tables, the grid and the texts.
 */
package com.prilaria.zkungfu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Prize;
import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.activity.db.helper.LotteryInfoDBHelper;
import com.prilaria.zkungfu.activity.db.helper.LuckWheelDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantPrizeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.TimerRefresh;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantPrizeXMPPClient;
import com.prilaria.zkungfu.xmpp.XMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.DrawPrizeListPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantPrizeListPacket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 幸运大转盘：商家(mcid)的奖品(dw:merchant:prize，缓存在LuckWheelDBHelper)和"再来一次"排成格子，
 * 抽奖在本机转出结果，抽中奖品时用dw:user:draw:prize领取，领到的奖品放入我的奖品。
 * 每天可抽clientNum次，抽奖记录在MerchantPrizeDBHelper
 */
public class LuckWheelActivity extends BaseActivity {

	/**
	 * Merchant id from the intent. It keys the cached prizes, the prize request and the daily draw
	 * count.
	 */
	String mcid;
	/**每天的抽奖次数*/
	int clientNum;
	String uid;
	String today;

	ArrayList<WeakHashMap<String, Object>> prizeList = new ArrayList<WeakHashMap<String, Object>>();
	ArrayList<WeakHashMap<String, Object>> recordList = new ArrayList<WeakHashMap<String, Object>>();
	PrizeAdapter adapter;
	GridView prizeGrid;
	TextView timesText;
	TextView recordsText;
	Button drawBtn;
	ProgressDialog proDialog;
	Random random = new Random();

	LuckWheelDBHelper luckWheelDBHelper;
	MerchantPrizeDBHelper merchantPrizeDBHelper;
	LotteryInfoDBHelper lotteryInfoDBHelper;
	UserPrizeDBHelper userPrizeDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_wheel);
		Intent intent = getIntent();
		mcid = SystemUtil.isStrNull(intent.getStringExtra("mcid"));
		// Without the extra the allowance is 3 draws a day.
		clientNum = intent.getIntExtra("clientNum", 3);
		uid = String.valueOf(currentUserDBHelper.getCurrentUid());
		today = SystemUtil.date_formate7.format(new Date());

		luckWheelDBHelper = new LuckWheelDBHelper(getApplicationContext(),
				DWConstants.MERCHANTPRIZES, null, DWConstants.SQLLite_VERSION);
		merchantPrizeDBHelper = new MerchantPrizeDBHelper(getApplicationContext(),
				DWConstants.WINPRIZE, null, DWConstants.SQLLite_VERSION);
		lotteryInfoDBHelper = new LotteryInfoDBHelper(getApplicationContext(),
				DWConstants.LOTTERYINFO, null, DWConstants.SQLLite_VERSION);
		userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext(),
				DWConstants.USERPRIZE, null, DWConstants.SQLLite_VERSION);

		((TextView) findViewById(R.id.title)).setText(getString(R.string.luck_wheel_title));
		prizeGrid = (GridView) findViewById(R.id.luck_wheel_grid);
		timesText = (TextView) findViewById(R.id.luck_wheel_times);
		recordsText = (TextView) findViewById(R.id.luck_wheel_records);
		drawBtn = (Button) findViewById(R.id.luck_wheel_draw);
		adapter = new PrizeAdapter();
		prizeGrid.setAdapter(adapter);
		drawBtn.setOnClickListener(drawListener);
		proDialog = new ProgressDialog(this);
		proDialog.setMessage(getString(R.string.please_later));

		// 奖品每天向服务器取一次
		if (TimerRefresh.refresh(this, "luckwheel")) {
			// When TimerRefresh allows it, the merchant's cached prizes go through
			// luckWheelDBHelper.refresh before loading. If the list is then empty, a server
			// request follows.
			luckWheelDBHelper.refresh(mcid);
		}
		loadPrizes();
		// Only an empty table triggers a server request. The progress dialog is shown only if the
		// request was actually sent.
		if (prizeList.isEmpty()) {
			MerchantPrizeXMPPClient prizeClient = new MerchantPrizeXMPPClient(
					SystemUtil.isIntNull(mcid), 0, 20, new PrizeHandler());
			if (prizeClient.handle(this)) {
				proDialog.show();
			}
		}
		showTimes();
		showRecords();
	}

	private void loadPrizes() {
		prizeList.clear();
		luckWheelDBHelper.loadAll(prizeList, mcid);
		// The highlight is reset because the reloaded rows need not line up with the old indexes.
		adapter.selected = -1;
		adapter.notifyDataSetChanged();
		// Drawing stays disabled while there is nothing to draw from.
		drawBtn.setEnabled(!prizeList.isEmpty());
	}

	/**
	 * 今天剩下的次数
	 */
	private int leftTimes() {
		// Example: with clientNum 3 and getIndex returning 2 for today, one draw is left. A result
		// of 0 or less is treated as none left by showTimes and the draw listener.
		return clientNum - merchantPrizeDBHelper.getIndex(uid, today, mcid);
	}

	private void showTimes() {
		int left = leftTimes();
		if (prizeList.isEmpty()) {
			// No prizes takes precedence over the count, so an empty grid never shows a number of
			// draws.
			timesText.setText(getString(R.string.luck_wheel_no_prize));
		} else if (left > 0) {
			timesText.setText(getString(R.string.luck_wheel_times, left));
		} else {
			timesText.setText(getString(R.string.luck_wheel_no_times));
		}
	}

	private void showRecords() {
		recordList.clear();
		// loadAll gets no user or merchant here, so the text lists every record it returns, one
		// prizedesc per line.
		lotteryInfoDBHelper.loadAll(recordList);
		StringBuilder records = new StringBuilder();
		for (WeakHashMap<String, Object> map : recordList) {
			records.append(SystemUtil.isStrNull(map.get("prizedesc"))).append("\n");
		}
		recordsText.setText(records.toString());
	}

	View.OnClickListener drawListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Also guards random.nextInt, which throws for a size of 0.
			if (prizeList.isEmpty()) {
				return;
			}
			if (leftTimes() <= 0) {
				Toast.makeText(LuckWheelActivity.this, getString(R.string.luck_wheel_no_times),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 转出一个格子
			int index = random.nextInt(prizeList.size());
			// Every cell, try-again cells included, has the same chance.
			WeakHashMap<String, Object> prize = prizeList.get(index);
			adapter.selected = index;
			adapter.notifyDataSetChanged();
			String pid = SystemUtil.isStrNull(prize.get("pid"));
			String name = SystemUtil.isStrNull(prize.get("name"));
			// This branch sends no server request; it records the draw through
			// merchantPrizeDBHelper under the same user, day and merchant as a won prize.
			if ("-1".equals(pid)) {
				// 再来一次：只记一次抽奖
				UserPrize none = new UserPrize();
				none.setPid(-1);
				merchantPrizeDBHelper.save(uid, none, today, mcid);
				Toast.makeText(LuckWheelActivity.this, name, Toast.LENGTH_SHORT).show();
				showTimes();
				return;
			}
			UserPrize userPrize = new UserPrize();
			userPrize.setUid(SystemUtil.isIntNull(uid));
			userPrize.setPid(SystemUtil.isIntNull(pid));
			userPrize.setName(name);
			DrawPrizeListPacket packet = new DrawPrizeListPacket();
			packet.setType(IQ.Type.SET);
			packet.setUserPrize(userPrize);
			XMPPClient drawClient = new XMPPClient();
			// The packet and its callback registration share one packet id, which ties the reply
			// to this DrawHandler.
			String packetID = drawClient.getpacketID();
			packet.setPacketID(packetID);
			drawClient.addCallbackHandler(packetID, new DrawHandler());
			drawClient.addPacket(packet);
			// Disabled before sending so a second tap cannot start another claim. It is enabled
			// again below if the request is not sent, otherwise by DrawHandler.
			drawBtn.setEnabled(false);
			if (drawClient.handle(LuckWheelActivity.this)) {
				proDialog.show();
			} else {
				drawBtn.setEnabled(true);
			}
		}
	};

	/**
	 * 商家奖品的回复：存入大转盘表后重新显示
	 */
	class PrizeHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skipped once the screen is finishing.
			if (proDialog != null && !isFinishing()) {
				proDialog.dismiss();
			}
			if (msg.obj instanceof MerchantPrizeListPacket) {
				try {
					List<Prize> prizes = ((MerchantPrizeListPacket) msg.obj).getPrizeList();
					// The cached prizes go through refresh before the reply's prizes are saved. An
					// exception while saving is logged, and the grid is still reloaded from
					// whatever the table holds.
					luckWheelDBHelper.refresh(mcid);
					for (Prize prize : prizes) {
						luckWheelDBHelper.save(prize, mcid);
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
				loadPrizes();
			} else {
				Toast.makeText(LuckWheelActivity.this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
			// Runs for both outcomes, so the times text always matches the prize list now shown.
			showTimes();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			// An error or an unexpected packet type leaves msg.obj null, which handleMessage
			// reports as a network error.
			if (packet.getError() == null && packet instanceof MerchantPrizeListPacket) {
				msg.obj = packet;
			}
			sendMessage(msg);
		}
	}

	/**
	 * 领奖的回复：奖品放入我的奖品，记入中奖记录和今天的抽奖
	 */
	class DrawHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (proDialog != null && !isFinishing()) {
				proDialog.dismiss();
			}
			// Re-enabled for every reply, successful or not, ending the lock set by the draw
			// listener.
			drawBtn.setEnabled(true);
			// A failed reply arrives with a null obj, so userPrize is null and the fail message
			// shows.
			UserPrize userPrize = msg.obj instanceof DrawPrizeListPacket
					? ((DrawPrizeListPacket) msg.obj).getUserPrize() : null;
			// 领到的奖品有upid
			if (userPrize == null || userPrize.getUpid() == null) {
				Toast.makeText(LuckWheelActivity.this, getString(R.string.luck_wheel_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!SystemUtil.isNullJudge(userPrize.getPrizedesc())) {
				userPrize.setPrizedesc(userPrize.getName());
			}
			// Stored in three places, in this order: the user's prizes with "0" as the last
			// argument, the records that showRecords reads, and the daily table behind leftTimes.
			userPrizeDBHelper.save(userPrize, currentUserDBHelper.getCurrentUserName(), "0");
			lotteryInfoDBHelper.save(userPrize);
			merchantPrizeDBHelper.save(uid, userPrize, today, mcid);
			Toast.makeText(LuckWheelActivity.this,
					getString(R.string.luck_wheel_won, SystemUtil.isStrNull(userPrize.getName())),
					Toast.LENGTH_LONG).show();
			showTimes();
			showRecords();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			// Only an error-free DrawPrizeListPacket whose isSucceed is true is forwarded;
			// anything else arrives as a null obj and counts as a failed claim.
			if (packet.getError() == null && packet instanceof DrawPrizeListPacket
					&& ((AndroidIQPacket) packet).isSucceed()) {
				msg.obj = packet;
			}
			sendMessage(msg);
		}
	}

	/**
	 * 奖品格子，转到的格子高亮
	 */
	class PrizeAdapter extends BaseAdapter {
		/**
		 * -1 means no cell is highlighted.
		 */
		int selected = -1;

		public int getCount() {
			return prizeList.size();
		}

		public Object getItem(int position) {
			return prizeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) (convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.luck_wheel_item, parent, false));
			view.setText(SystemUtil.isStrNull(prizeList.get(position).get("name")));
			// Both colours are set on every bind because grid cells are reused; otherwise a reused
			// cell could keep an old highlight.
			view.setBackgroundColor(position == selected ? Color.rgb(0xFF, 0xC0, 0x40) : Color.rgb(0xEE, 0xEE, 0xEE));
			view.setTextColor(Color.BLACK);
			return view;
		}
	}
}
