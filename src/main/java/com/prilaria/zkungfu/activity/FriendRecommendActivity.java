/*
 * Lists offers and cards that friends recommended to the current user, always drawn from the local
 * FriendRecommendDBHelper table for that user id. onCreate asks the server for the current list. A
 * successful reply replaces the user's local rows and redraws, so until a reply arrives, or if the
 * request fails, the screen shows the local copy. refresh is the one path that reloads
 * recommendList and switches between the list and the empty text. Deleting asks for confirmation,
 * sends a delete request, and only then removes the local row.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Recommend;
import com.prilaria.zkungfu.activity.db.helper.FriendRecommendDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.DataDelXMPPClient;
import com.prilaria.zkungfu.xmpp.UserRecommendXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.FriendRecommendPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 好友推荐：好友推荐给当前用户的优惠和会员卡（FriendRecommendDBHelper），打开时从服务器读取
 * (UserRecommendXMPPClient)；删除一条时服务器上一起删除(DataDelXMPPClient "DeleteRecommend")
 */
public class FriendRecommendActivity extends BaseActivity {

	/**
	 * Backing list of RecommendAdapter, filled only by refresh, which clears it first.
	 */
	ArrayList<WeakHashMap<String, Object>> recommendList = new ArrayList<WeakHashMap<String, Object>>();
	FriendRecommendDBHelper friendRecommendDBHelper;
	RecommendAdapter adapter;
	ListView listView;
	TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_recommend);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.recommend));
		friendRecommendDBHelper = new FriendRecommendDBHelper(getApplicationContext(),
				DWConstants.FRIENDRECOMMEND, null, DWConstants.SQLLite_VERSION);
		listView = (ListView) findViewById(R.id.friend_recommend_list);
		emptyView = (TextView) findViewById(R.id.friend_recommend_empty);
		adapter = new RecommendAdapter();
		listView.setAdapter(adapter);
		// 没有连接时显示本地保存的
		new UserRecommendXMPPClient(currentUserDBHelper.getCurrentUid(), new RecommendListHandler()).handle(this);
	}

	/**
	 * 服务器上收到的推荐替换本地的，再刷新列表；失败或超时时不变
	 */
	class RecommendListHandler extends Handler implements XMPPCallbackInterface {

		/**
		 * May be called off the main thread. The packet therefore travels in the message's Bundle
		 * to handleMessage, which runs on the main thread where onCreate built this handler.
		 */
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object packet = msg.getData().getSerializable("data");
			// Any other packet, a failed one or a missing one leaves the stored rows and the
			// screen as they are.
			if (packet instanceof FriendRecommendPacket && ((FriendRecommendPacket) packet).isSucceed()) {
				// The user's old rows are deleted before the reply's rows are saved, so entries
				// gone on the server also disappear locally. refresh then reloads from the table,
				// not from the packet.
				friendRecommendDBHelper.deleteALL(String.valueOf(currentUserDBHelper.getCurrentUid()));
				for (Recommend recommend : ((FriendRecommendPacket) packet).getRecommendList()) {
					friendRecommendDBHelper.save(recommend);
				}
				refresh();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the stored rows appear before any server reply and
		// are reloaded on every return to the screen.
		refresh();
	}

	private void refresh() {
		recommendList.clear();
		friendRecommendDBHelper.loadAll(recommendList, String.valueOf(currentUserDBHelper.getCurrentUid()));
		adapter.notifyDataSetChanged();
		// Exactly one of the list and the empty text is visible.
		listView.setVisibility(recommendList.isEmpty() ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(recommendList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 确认后删除：服务器的删除请求发出去了才删本地
	 */
	private void delete(final String rid) {
		// 内页在主tab里，对话框用主tab
		new AlertDialog.Builder(getParent() != null ? getParent() : this)
				.setTitle(getString(R.string.title))
				.setMessage(getString(R.string.friend_recommend_delete_q))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The server delete is keyed by the recommendation's rid, passed as a
						// number, with the DELRECOMMEND type.
						DataDelXMPPClient delClient = new DataDelXMPPClient(SystemUtil.isIntNull(rid),
								DWConstants.DELRECOMMEND, null);
						if (delClient.handle(FriendRecommendActivity.this)) {
							friendRecommendDBHelper.delById(rid);
							refresh();
							Toast.makeText(FriendRecommendActivity.this, getString(R.string.delete_friend_succeed),
									Toast.LENGTH_SHORT).show();
						} else {
							// When the request cannot be sent, the row stays both in the table and
							// on screen.
							Toast.makeText(FriendRecommendActivity.this, getString(R.string.classify_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 一条推荐：名称、"时间来自于谁"、说明和删除按钮
	 */
	class RecommendAdapter extends BaseAdapter {

		public int getCount() {
			return recommendList.size();
		}

		public Object getItem(int position) {
			return recommendList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so the texts and the delete listener are set again on
			// every call.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.friend_recommend_item, parent, false);
			final WeakHashMap<String, Object> map = recommendList.get(position);
			((TextView) view.findViewById(R.id.friend_recommend_name)).setText(SystemUtil.isStrNull(map.get("name")));
			((TextView) view.findViewById(R.id.friend_recommend_from)).setText(SystemUtil.isStrNull(map.get("ousername")));
			((TextView) view.findViewById(R.id.friend_recommend_desc)).setText(SystemUtil.isStrNull(map.get("desc")));
			final String rid = SystemUtil.isStrNull(map.get("rid"));
			// A new listener on each bind captures the rid shown now, so a reused row never
			// deletes the recommendation it showed before.
			view.findViewById(R.id.friend_recommend_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					delete(rid);
				}
			});
			return view;
		}
	}
}
