/*
 * Manages the merchant's member categories stored in a local database: it lists them, adds new
 * ones, and renames or deletes custom ones. categoryMapList backs the list adapter; after each
 * change it is cleared, refilled through getCategoryMapList and the adapter is notified. A new
 * category gets the cid after the database's last one, except that after 10 the next is 100. Rows
 * with cid 10 or below count as system categories: tapping one only shows a notice, and the delete
 * button checks this again.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dragonwalker.openfire.model.MerchantCategory;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class VipClassifyManageActivity extends Activity {
	/* 会员分类更名添加 */
	private ListView vipListView;
	private SimpleAdapter vipAdapter;
	private EditText vipClassify;
	private EditText vipCategory;
	private Button addButton;
	private int cid;
	private String vipCid;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	private MerchantCategory merchantCategory;
	/**
	 * Scratch list for the raw rows from loadAll; cleared on each refill.
	 */
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * The adapter's backing list; it must be refilled in place, not replaced, so the adapter keeps
	 * seeing it.
	 */
	private ArrayList<WeakHashMap<String, Object>> categoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Holds the result of getName when adding, where false means the name is already taken, and
	 * the result of update when renaming.
	 */
	private boolean isExist = true;
	private boolean isDel = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_classify_manage);
		merchantCategory = new MerchantCategory();
		vipClassify = ((EditText) findViewById(R.id.classify_name));
		addButton = (Button) findViewById(R.id.add_classify);
		vipListView = (ListView) findViewById(R.id.vip_classify_list);

		merchantCategoryDBHelper = new MerchantCategoryDBHelper(
				getApplicationContext(), "merchantCategoryDBHelper", null,
				DWConstants.SQLLite_VERSION);
		categoryMapList.clear();
		getCategoryMapList(categoryMapList);

		vipAdapter = new SimpleAdapter(VipClassifyManageActivity.this,
				categoryMapList, R.layout.vip_classify_list, new String[] {
						"name", "img" }, new int[] { R.id.classify_name,
						R.id.del_classify });
		vipListView.setAdapter(vipAdapter);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Input that is empty after trimming is refused with a toast and nothing is saved.
				if (SystemUtil.isStrNull(vipClassify.getText()).trim().equals("")) {
					Toast.makeText(VipClassifyManageActivity.this,
							getString(R.string.classify).toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					isExist = merchantCategoryDBHelper.getName(SystemUtil.isStrNull(
							vipClassify.getText()).trim());
					if (!isExist) {
						Toast.makeText(
								VipClassifyManageActivity.this
										.getApplicationContext(),
								getString(R.string.classify_exist).toString(),
								Toast.LENGTH_SHORT).show();
						vipClassify.setText("");
					} else {
						// The new cid follows the last one: a last cid of 10 gives "100", and a
						// last cid of 57 gives "58".
						cid = merchantCategoryDBHelper.getLastCid();
						if (cid == 10) {
							vipCid = "100";
						} else {
							vipCid = Integer.toString(cid + 1);
						}

						merchantCategory.setName(SystemUtil
								.isStrNull(vipClassify.getText()).trim());
						merchantCategory.setCid(Integer.parseInt(vipCid));

						boolean b = merchantCategoryDBHelper
								.save(merchantCategory);
						if (b) {
							Toast.makeText(
									VipClassifyManageActivity.this,
									getString(R.string.classify_succeed)
											.toString(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									VipClassifyManageActivity.this,
									getString(R.string.classify_error)
											.toString(), Toast.LENGTH_SHORT)
									.show();
						}
					}
					// 置空输入框
					vipClassify.setText("");
					// Hides the soft keyboard using the token of the focused view's window.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
					// 刷新适配器
					categoryMapList.clear();
					getCategoryMapList(categoryMapList);
					vipAdapter.notifyDataSetChanged();

					vipListView.setAdapter(vipAdapter);
				}

			}
		});

		// 分类列表监听事件
		vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int item,
					long arg3) {
				// The cid stored in the row map is read as a string and parsed; rows with cid 10
				// or below are system categories.
				if (Integer.parseInt(SystemUtil.isStringNull(categoryMapList
						.get(item).get("cid"))) <= 10) {
					Toast.makeText(VipClassifyManageActivity.this,
							getString(R.string.system_classify).toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					deleteAlertDialog(item);
				}
			}
		});

	}

	// 从数据库中得到会员分类列表，并对其进行整理
	public void getCategoryMapList(
			ArrayList<WeakHashMap<String, Object>> mapList) {
		// Reloads every row, drops the first one and copies the rest in reverse order, keeping
		// only cid, name and img; rows A, B, C, D give D, C, B. loadAll must return at least one
		// row, because remove(0) throws on an empty list.
		merchantCategoryMapList.clear();
		merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
		merchantCategoryMapList.remove(0);
		for (int i = merchantCategoryMapList.size() - 1; i >= 0; i--) {
			WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
			map.put("cid", merchantCategoryMapList.get(i).get("cid"));
			map.put("name", merchantCategoryMapList.get(i).get("name"));
			map.put("img", merchantCategoryMapList.get(i).get("img"));
			mapList.add(map);
		}
	}

	private void deleteAlertDialog(int position) {
		// The message is built as category label, separator, then the tapped row's name.
		StringBuilder dialogMsg = new StringBuilder();
		dialogMsg.append(getString(R.string.vip_classify).toString());
		dialogMsg.append(getString(R.string.everything_maohao).toString());
		dialogMsg.append(categoryMapList.get(position).get("name"));
		AlertDialog.Builder builder3 = new AlertDialog.Builder(
				VipClassifyManageActivity.this);
		builder3.setTitle(getString(R.string.vip_vipcategory));
		builder3.setMessage(SystemUtil.isStrNull(dialogMsg));
		builder3.setPositiveButton(getString(R.string.delete).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Checks again for a system category before deleting.
						if (Integer.parseInt(SystemUtil
								.isStringNull(categoryMapList.get(position)
										.get("cid"))) <= 10) {
							Toast.makeText(
									VipClassifyManageActivity.this
											.getApplicationContext(),
									getString(R.string.system_classify),
									Toast.LENGTH_SHORT).show();
						} else {
							// Deletes by the row's name, not by its cid.
							isDel = merchantCategoryDBHelper
									.delete(SystemUtil.isStrNull(categoryMapList
											.get(position).get("name")));
							if (isDel) {
								Toast.makeText(
										VipClassifyManageActivity.this
												.getApplicationContext(),
										getString(R.string.delete_friend_succeed),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										VipClassifyManageActivity.this
												.getApplicationContext(),
										getString(R.string.classify_fail),
										Toast.LENGTH_SHORT).show();
							}
							// 刷新适配器
							categoryMapList.clear();
							getCategoryMapList(categoryMapList);
							vipAdapter.notifyDataSetChanged();
						}

						dialog.dismiss();
					}
				});

		LayoutInflater inflater = getLayoutInflater();
		// The inflated view holds the text field for a new name; it is kept in vipCategory so the
		// rename button can read it.
		View layout = inflater.inflate(R.layout.vipcategory,
				(ViewGroup) findViewById(R.id.dialog));
		vipCategory = (EditText) layout.findViewById(R.id.etname);
		builder3.setView(layout);
		builder3.setNeutralButton(getString(R.string.updatevip),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						if (SystemUtil.isStrNull(vipCategory.getText()).trim
								().equals("")) {
							Toast.makeText(
									VipClassifyManageActivity.this
											.getApplicationContext(),
									getString(R.string.classify).toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							// Renames by cid to the trimmed new text; blank text shows a toast
							// instead.
							String cid = SystemUtil
									.isStrNull(categoryMapList.get(position)
											.get("cid"));
							isExist = merchantCategoryDBHelper.update(
									SystemUtil.isStrNull(vipCategory.getText()).trim(),
									cid);
							if (isExist) {
								Toast.makeText(
										VipClassifyManageActivity.this,
										getString(R.string.update_vipclassify_succeed)
												.toString(), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										VipClassifyManageActivity.this,
										getString(R.string.update_vipclassify_fail)
												.toString(), Toast.LENGTH_SHORT)
										.show();
							}
						}
						// The list is refilled whether or not a rename happened.
						dialog.dismiss();
						// 刷新适配器
						categoryMapList.clear();
						getCategoryMapList(categoryMapList);
						vipAdapter.notifyDataSetChanged();
					}
				});
		builder3.setNegativeButton(getString(R.string.negative_button)
				.toString(), new DialogInterface.OnClickListener() {
			// 什么也不做，取消对话框
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder3.create().show();
	}
}
