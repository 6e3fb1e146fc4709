/*
 * Shows the user's discount merchants as a paged, pull-to-refresh list backed by a local merchant
 * cache. Cached rows are loaded from UserMerchantDBHelper first. refreshData then asks the server
 * through MerchantXMPPClient, and MerchantHandler receives the reply, saves each merchant to the
 * cache and reloads mapList from it, so the list is filled from the cache rather than straight
 * from the reply. The category dialog and the search box feed merchantCid and the trimmed search
 * text into both the server request and the cache query. Tapping a row broadcasts the merchant ids
 * rather than opening a screen.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dragonwalker.openfire.model.Merchant;
import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.db.helper.UserMerchantDBHelper;
import com.prilaria.zkungfu.activity.handler.MerchantCategoryHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.activity.util.TimerRefresh;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantListPacket;
import com.prilaria.zkungfu.xmpp.packet.UserProfilePacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

public class MyMerchantDiscountListActivity extends
		MerchantDiscountBaseListActivity {
	private Button categoryButton;
	Context context;
	private String merCategory;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();

	int merchantSelected;
	protected ProgressDialog proDialog;
	/**
	 * Passed as the range argument on every cache query through loadLocation.
	 */
	int merchantRange = 50;
	/**
	 * The selected category's index in categoryItems doubles as the category id sent to the server
	 * and the cache.
	 */
	int merchantCid = 0;// 商家全部分类
	String citycode = "";
	/**
	 * Starts with length one so the category dialog stays hidden until setCategoryItems has filled
	 * it from stored categories.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];
	SystemDBhelper systemDBhelper;
	UserMerchantDBHelper userMerchantDBHelper;
	/**
	 * True when a stored current city exists and differs from the located city; it is sent with
	 * each request and cache query.
	 */
	Boolean isConCity = false;

	private Button searchBtn;
	private AutoCompleteTextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		initTitle();
		initAll();
	}

	void initAll() {
		myLocation = GoogleMapUtil.location;
		String city = CityUtil.city;

		systemDBhelper = new SystemDBhelper(getApplicationContext(),
				"SystemDBhelper", null, DWConstants.SQLLite_VERSION);
		String currentCity = systemDBhelper
				.selectValue("currentcity",
						"city");
		// Example: stored city non-empty and different from CityUtil.city gives true; an empty
		// stored value or a match gives false.
		if (!"".equals(currentCity) && !currentCity.equals(city)) {
			isConCity = true;
		} else {
			isConCity = false;
		}

		userMerchantDBHelper = new UserMerchantDBHelper(getApplicationContext(),
				"userMerchantDBHelper", null, DWConstants.SQLLite_VERSION);
		// Fills mapList from the cache before any network call; the search keyword is null here,
		// unlike the later reloads that pass the search text.
		userMerchantDBHelper.loadLocation(mapList, merchantRange, myLocation,
				merchantCid, isConCity, null);
		merchantCategoryDBHelper = new MerchantCategoryDBHelper(this,
				"merchantCategoryDBHelper", null, DWConstants.SQLLite_VERSION);
		merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
		if (merchantCategoryMapList.size() > 1) {
			setCategoryItems(merchantCategoryMapList);
		} else {
			// With one or no stored categories, a background thread gets its own Looper so the
			// MerchantCategoryHandler built on it can receive the message; Looper.loop keeps that
			// thread running.
			new Thread() {
				public void run() {
					Looper.prepare();
					new MerchantCategoryHandler(merchantCategoryDBHelper,
							getApplicationContext()).sendEmptyMessage(0);

					Looper.loop();
				}
			}.start();
		}
		adapter = new WebPicAdapter(this, mapList, R.layout.merchant, new String[] {
				"name", "img", "distance" }, new int[] { R.id.name,
				R.id.img, R.id.mer_distance }, "merchant",
				R.drawable.merchant);
		listView.setOnItemClickListener(merchantOnItemClickListener);
		listView.setAdapter(adapter);
		// TimerRefresh decides under the "md" key whether enough time has passed to fetch from the
		// server at startup.
		if (TimerRefresh.refresh(this, "md"))
			refreshData();
	}

	void initTitle() {
		merCategory = getString(R.string.all_c_discount);
		categoryButton = (Button) findViewById(R.id.top_range_new);
		title = (TextView) findViewById(R.id.vip_header_title);
		title.setText(R.string.my_favorable);
		tv = (AutoCompleteTextView) this.findViewById(R.id.searchTextView1);

		searchBtn = (Button) this.findViewById(R.id.searchBtn1);
		categoryButton.setText(merCategory);
		categoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Categories are reloaded on every tap so the dialog reflects whatever has been
				// stored since startup.
				merchantCategoryMapList.clear();
				merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
				if (merchantCategoryMapList.size() > 1)
					setCategoryItems(merchantCategoryMapList);
				else {
					new MerchantCategoryHandler(merchantCategoryDBHelper,
							getApplicationContext()).sendEmptyMessage(0);
					merchantCategoryMapList.clear();
					merchantCategoryDBHelper
							.loadAllCategory(merchantCategoryMapList);
				}
				// The dialog opens only when more than one category is known.
				if (categoryItems.length > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyMerchantDiscountListActivity.this);
					builder.setTitle(getString(R.string.merchant_category));
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.setSingleChoiceItems(categoryItems, merchantCid,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									merCategory = SystemUtil
											.isStrNull(categoryItems[item]);
									categoryButton.setText(merCategory);
									dialog.dismiss();
									// Choosing the current category just closes the dialog; a new
									// one resets paging through refresh and refetches.
									if (item != merchantCid) {
										merchantCid = item;
										refresh();
									}
								}
							});
					builder.show();
				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) tv.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(tv.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// A search restarts from the first page window, 0 to 9.
				pageStart = 0;
				pageEnd = 9;
				refreshData();
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no cached rows, fetch from the server; otherwise set the page window to continue
		// after the cached rows.
		if(mapList.size()==0)
		refreshData();
		else {
			addFooterViewByLocalData();
		}
	}

	private void setCategoryItems(
			ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {
		categoryItems = new CharSequence[merchantCategoryMapList.size()];
		for (int i = 0; i < merchantCategoryMapList.size(); i++) {
			categoryItems[i] = SystemUtil.isStrNull(merchantCategoryMapList
					.get(i).get("name"));
		}
	}

	protected void refreshData() {
		super.refreshData();
		int cityid = CityUtil.id;
		MerchantHandler callbackHandler = new MerchantHandler();
		// The client takes pageStart and pageEnd as they are now, so the request asks for the
		// current window.
		MerchantXMPPClient merchantXMPPClient = new MerchantXMPPClient(
				currentUserDBHelper.getCurrentUid(), SystemUtil.isStrNull(tv
						.getText()).trim(), myLocation, merchantCid, cityid,
				isConCity, pageStart, pageEnd, "1.5",
				callbackHandler);
		// The window is advanced right after building the request, so a foot refresh asks for the
		// next page; with pageSize 10, 0–9 becomes 10–19.
		nextPage();
		// When the request cannot be sent, the error is shown in the empty view if the list is
		// empty and as a toast otherwise, the window is stepped back with previousPage and the
		// refresh indicator ends.
		if (!merchantXMPPClient.handle(context)) {
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else
				Toast.makeText(getApplicationContext(),
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			previousPage();
			refreshComplete();
		}
	}

	/**
	 * Moves XMPP replies onto the thread that created it, the one that called refreshData, and
	 * applies them to the cache and the list.
	 */
	class MerchantHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket merchantListPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (!merchantListPacket.isSucceed()) {
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else
					Toast.makeText(MyMerchantDiscountListActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				// A failed reply steps the page window back so the same page is asked for again
				// next time.
				previousPage();
			} else {
				List<Merchant> merchantList = ((MerchantListPacket) bundle
						.getSerializable("data")).getMerchantList();
				boolean isClear = false;
				// On a pull-down refresh the old cached rows for this category and keyword are
				// deleted only when the server sent at least one merchant, so an empty reply keeps
				// the old list.
				if (merchantList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
					isClear = true;
				}
				if (merchantList != null && merchantList.size() >= 1) {
					for (int i = 0; i < merchantList.size(); i++) {
						Merchant merchant = merchantList.get(i);
						userMerchantDBHelper.save(merchant, merchantCid, isClear);
					}
				}

				// A full page means more may exist: with pageSize 10, 10 results keep the footer
				// loading and 7 results mark the end of data.
				if (merchantList != null && merchantList.size() == pageSize && merchantList.size() > 0) {
					footRefreshComplete();
				} else {
					noMoreData();
				}

				// The list is rebuilt from the cache, not from the reply, so saved rows from
				// earlier pages stay visible.
				mapList.clear();
				userMerchantDBHelper.loadLocation(mapList, merchantRange,
						myLocation, merchantCid, isConCity,
						SystemUtil.isStrNull(tv.getText()).trim());
				if (mapList.size() == 0) {
					emptyView.setText(getString(R.string.merchant_no_find));
				}
				adapter.notifyDataSetChanged();
				isOnFootRefresh = false;
			}
			// Runs after both success and failure so the pull indicator never stays spinning.
			refreshComplete();

		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The packet is handed over through a Bundle under "data", the key handleMessage
			// reads.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}

	}

	@Override
	public void finish() {
		super.finish();
		if (adapter != null) {
			// Releases the adapter's image cache and drops list references when the screen closes.
			adapter.cleanCache();
		}
		listView = null;
		merchantCategoryMapList.clear();
		mapList.clear();
	}

	protected void clearData() {
		mapList.clear();
		// Removes stored merchants only for the current category and trimmed search text.
		userMerchantDBHelper.deleteByCid(merchantCid, SystemUtil.isStrNull(tv
				.getText()).trim());
	}

	// when receive the xmpp result call back from server
	class GetUserUidHandler extends Handler implements XMPPCallbackInterface {
		/**
		 * Dismisses any progress dialog and opens UserRosterChatActivity for the username in the
		 * received profile.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserProfilePacket userProfilePacket = (UserProfilePacket) msg
					.getData().getSerializable("data");
			User user = userProfilePacket.getUser();
			if (proDialog != null)
				proDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(MyMerchantDiscountListActivity.this,
					UserRosterChatActivity.class);
			intent.putExtra("username", user.getUsername());
			startActivity(intent);
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Only UserProfilePacket replies are forwarded; other packet types are dropped.
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				sendMessage(msg);
			}
		}
	}

	AdapterView.OnItemClickListener merchantOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are offset by one from mapList: position 3 reads entry 2. With 5
			// rows, position 5 reads index 4 and position 6 is ignored.
			if (mapList.size() >= position) {
				// Rows without an "mcid" value are not clickable.
				if (mapList.get(position - 1).get("mcid") == null)
					return;
				// Sends a broadcast with action "NearbyDiscountActivity" carrying pmcid, mcid and
				// ismerchant, rather than starting an activity.
				Intent intent = new Intent(
						"NearbyDiscountActivity");
				intent.putExtra("pmcid", SystemUtil.isStrNull(mapList.get(position - 1).get("pmcid")));
				intent.putExtra("mcid", SystemUtil.isStrNull(mapList.get(position - 1).get("mcid")));
				intent.putExtra("ismerchant", "merchant");
				sendBroadcast(intent);
			}
		}
	};
}
