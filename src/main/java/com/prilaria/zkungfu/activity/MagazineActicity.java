/*
 * Lists the magazines for the merchant id passed in the "mcid" extra, showing the rows cached in
 * the local database first and asking the server only when that cache is empty or the base class
 * starts a refresh. refreshData sends a paged request through MagezineXMPPClient with pageStart
 * and pageEnd, and RefreshHandler gets the answer as a callback. It moves the packet onto its own
 * thread, saves the page under the same mcid and reloads the whole list from the database.
 * mapList, adapter, emptyView and the paging flags are shared with the base list activity.
 */
package com.prilaria.zkungfu.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.MerchantMagazine;
import com.prilaria.zkungfu.activity.db.helper.MagezineDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MagezineXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MagazineListPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MagazineActicity extends BaseListActivity {

	Context context;

	String mcid;

	TextView testtitle;

	MagezineDBHelper magezineDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The custom title has to be requested before any content is set, so it comes before
		// super.onCreate; the header layout is installed afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 23, if it is showing, when this screen opens.
		nManager.cancel(23);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.header);

		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.dsicount_magazine);

		magezineDBHelper = new MagezineDBHelper(getApplicationContext(),
				"magezineDBHelper", null, DWConstants.SQLLite_VERSION);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If no extras are passed, mcid stays null and is still used as the key for loading,
			// deleting and saving rows.
			mcid = extras.getString("mcid");
		}
		magezineDBHelper.loadAll(mapList, mcid);
		adapter = new WebPicAdapter(this, mapList, R.layout.magezinelist,
				new String[] { "name", "tiem", "img" }, new int[] {
						R.id.magezine_name, R.id.magezine_time,
						R.id.magezine_img }, "magezine");
		setListAdapter(adapter);
		// With an empty cache the server is asked at once; otherwise the footer is built from the
		// rows already loaded.
		if (mapList.size() == 0) {
			refreshData();
		} else {
			super.addFooterViewByLocalData();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// List positions are one ahead of mapList indices, so position p opens entry p - 1; the
		// row's "xml" value goes to the detail screen under the key it reads.
		if(mapList.size()>position-1){
			Intent it = new Intent();
			it.putExtra("xml", SystemUtil.isStrNull(mapList.get(position - 1)
					.get("xml")));
			it.setClass(this, MagazineDetailViewActivity.class);
			startActivity(it);
		}
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		RefreshHandler refreshHandler = new RefreshHandler();
		MagezineXMPPClient magezineXMPPClient = new MagezineXMPPClient(mcid,
				pageStart, pageEnd, refreshHandler);
		boolean _send = magezineXMPPClient.handle(context);
		// A false result means the request was not sent, so no handler message is awaited: the
		// error is shown and the refresh state is ended here.
		if (!_send) {
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(MagazineActicity.this,
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			}
			refreshComplete();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (adapter != null) {
			adapter.cleanCache();
		}
		mcid="";
		listView=null;
	}

	/**
	 * Gets the server reply through xmppCallback and handles it in handleMessage on the thread
	 * this handler was created on, which is where the list views live.
	 */
	class RefreshHandler extends Handler implements XMPPCallbackInterface {

		public boolean handle() {
			return false;
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The packet is handed over as a Serializable in a Bundle so that parsing and list
			// updates run in handleMessage and not on the callback's thread.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				// Success is read from the AndroidIQPacket view of the packet, and then the same
				// object is read as a MagazineListPacket.
				MagazineListPacket magezineListPagket = (MagazineListPacket) bundle
						.getSerializable("data");
				List<MerchantMagazine> merchantMagazineList = magezineListPagket
						.getmerchantMafazine();

				int size = merchantMagazineList.size();

				// A pull-to-refresh replaces this merchant's cached rows, while loading a further
				// page keeps them and only adds to them.
				if (isRefresh) {
					isRefresh = false;
					magezineDBHelper.deleteByMcid(mcid);
				}
				for (int i = 0; i < merchantMagazineList.size(); i++) {
					MerchantMagazine merchantMagazine = merchantMagazineList
							.get(i);
					magezineDBHelper.save(merchantMagazine, mcid);
				}

				// A full page means more may follow; for example, with pageSize 10, a reply of 10
				// items keeps the footer for loading more, and 7 items calls noMoreData.
				if (size == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}

				// The list is rebuilt from the database and not from the reply, so it shows the
				// saved rows of every page loaded so far.
				mapList.clear();
				magezineDBHelper.loadAll(mapList, mcid);
				adapter.notifyDataSetChanged();

				emptyView.setText(getString(R.string.magazine_no_discount));
			} else {
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(MagazineActicity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();

				}
			}
			refreshComplete();
		}

	}
}
