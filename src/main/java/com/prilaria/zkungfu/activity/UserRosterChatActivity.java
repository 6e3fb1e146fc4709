/*
 * Shows the saved conversation with one contact and sends new messages. While the activity is
 * resumed, chatListener listens on the shared XMPPClient.connection for chat messages from that
 * contact. Through handler, it reloads the list from UserRosterChatDBHelper a second later on the
 * main thread. onPause removes the listener from the same connection it was added to. Sending
 * writes the message to the database only after sendPacket succeeds, then reloads the list.
 */
package com.prilaria.zkungfu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.UserRosterChatDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 与一个联系人（extra "username"）聊天：消息记录在UserRosterChatDBHelper，
 * 发出的消息经XMPPClient.connection发送后记录；收到的消息由MessageService记录，这里收到后重新显示
 */
public class UserRosterChatActivity extends BaseActivity {

	String username;
	ArrayList<WeakHashMap<String, Object>> chatList = new ArrayList<WeakHashMap<String, Object>>();
	UserRosterChatDBHelper userRosterChatDBHelper;
	ListView chatListView;
	EditText chatText;
	Button sendBtn;
	XMPPConnection listenConnection;
	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_roster_chat);
		username = SystemUtil.isStrNull(getIntent().getStringExtra("username"));
		((TextView) findViewById(R.id.title)).setText(username);
		userRosterChatDBHelper = new UserRosterChatDBHelper(getApplicationContext(),
				DWConstants.USER_ROSTER_CHAT, null, DWConstants.SQLLite_VERSION);
		chatListView = (ListView) findViewById(R.id.user_roster_chat_list);
		chatText = (EditText) findViewById(R.id.user_roster_chat_text);
		sendBtn = (Button) findViewById(R.id.user_roster_chat_send);
		sendBtn.setOnClickListener(sendListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadChat();
		// 收到对方的消息后重新读取记录
		listenConnection = XMPPClient.connection;
		if (listenConnection != null) {
			listenConnection.addPacketListener(chatListener, new AndFilter(new MessageTypeFilter(Message.Type.chat),
					new FromContainsFilter(username + "@")));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listenConnection != null) {
			listenConnection.removePacketListener(chatListener);
			// Cleared so a second onPause does nothing.
			listenConnection = null;
		}
	}

	private void loadChat() {
		userRosterChatDBHelper.loadAll(chatList, username);
		chatListView.setAdapter(new SimpleAdapter(this, chatList, R.layout.user_roster_chat_item,
				new String[] { "user_chat_msg", "user_chat_sending" },
				new int[] { R.id.user_roster_chat_msg, R.id.user_roster_chat_time }));
		chatListView.setSelection(chatList.size() - 1);
	}

	/**
	 * MessageService在主线程记录收到的消息，稍后再读
	 */
	PacketListener chatListener = new PacketListener() {
		public void processPacket(Packet packet) {
			// Smack delivers packets on its own thread, so the reload is posted to the main
			// thread; the isFinishing check skips it once the activity is closing.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						loadChat();
					}
				}
			}, 1000);
		}
	};

	View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {
			String text = SystemUtil.isStrNull(chatText.getText()).trim();
			if ("".equals(text)) {
				return;
			}
			// Example: username alice becomes the address alice@ followed by DRAGONWALKER_DOMAIN.
			Message msg = new Message(username + "@" + DWConstants.DRAGONWALKER_DOMAIN, Message.Type.chat);
			msg.setBody(text);
			try {
				// A null connection throws here too and takes the same failure path.
				XMPPClient.connection.sendPacket(msg);
			} catch (Exception e) {
				// 没有连接时不记录
				SystemUtil.Log(e);
				Toast.makeText(UserRosterChatActivity.this, getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			// The sender is the current user from the inherited currentUserDBHelper, and the
			// recipient is username.
			userRosterChatDBHelper.save(currentUserDBHelper.getCurrentUserName(), username, text, "0");
			chatText.setText("");
			loadChat();
		}
	};
}
