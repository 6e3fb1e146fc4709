/*
 * Shows one magazine, full screen, as a gallery of images, with a text panel for each image. The
 * "xml" extra is turned into a local file by SetUrlXmlUtil.setXmlForVIP. parsedXmlImg builds
 * mapList from the content elements that have an image, and parSedXml keeps all the content
 * elements in list. When an image is selected, getImageContent finds its content element, puts its
 * items into vipInfoLayout in the panel that the element's position attribute names, and shows
 * that panel's button. If the file is not ready yet, a loading text is shown and the handler made
 * in xmlInfo finishes the setup once a message arrives.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MagazineDetailViewActivity extends Activity {

	TextView loadingtext;

	Context context;

	Bundle extras;

	CurrentUserDBHelper currentUserDBHelper;

	MagazineImageAdapter mImageAdapter;

	LinearLayout myLayout;

	File cacheDir;

	private DisplayMetrics dm;

	LayoutInflater layoutinflate;

	LinearLayout LayoutTop;
	LinearLayout LayoutLeft;
	LinearLayout LayoutRight;
	LinearLayout LayoutBottom;

	Button btnTop;
	Button btnLeft;
	Button btnRight;
	Button btnBottom;

	ScrollView leftScroll;
	ScrollView rightScroll;
	ScrollView topScroll;
	ScrollView bottomScroll;

	/**
	 * The local XML file for the magazine; it stays null until setXmlForVIP returns one or the
	 * handler is reached with it set.
	 */
	File file = null;

	String xml;

	/**
	 * Image addresses in gallery order, one for each mapList entry.
	 */
	String[] hImageIds;

	ProgressDialog mProgressDialog;

	/**
	 * Shared by all four panel buttons: when true, the next click shows the panel, and when false,
	 * it hides it. Every gallery selection sets it back to true.
	 */
	boolean isbtn = false;

	/**
	 * One entry per content element that has a non-empty image, holding "imageSrc" (the full
	 * address) and "index" (the element's position among all content elements).
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	LinearLayout vipInfoLayout;

	/**
	 * Every content element of the first magazine element, read by parSedXml; the "index" values
	 * in mapList point into it.
	 */
	private List list = null;

	// ---------------------------------------onCreate开始---------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		context = this;

		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		

		myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate = getLayoutInflater();

		View topHead = layoutinflate
				.inflate(R.layout.magazine_datailview, null);
		myLayout.addView(topHead);

		setContentView(myLayout);

		LayoutTop = (LinearLayout) findViewById(R.id.linear_top);
		LayoutLeft = (LinearLayout) findViewById(R.id.linear_left);
		LayoutRight = (LinearLayout) findViewById(R.id.linear_right);
		LayoutBottom = (LinearLayout) findViewById(R.id.linear_bottom);

		btnTop = (Button) findViewById(R.id.btn_top);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnBottom = (Button) findViewById(R.id.btn_bottom);

		leftScroll = (ScrollView) findViewById(R.id.scroll_left);
		rightScroll = (ScrollView) findViewById(R.id.scroll_right);
		topScroll = (ScrollView) findViewById(R.id.scroll_top);
		bottomScroll = (ScrollView) findViewById(R.id.scroll_bottom);

		extras = getIntent().getExtras();
		if (extras != null)
			xml = extras.getString("xml");
		try {
			// If the first parse finds no images and a file exists, the file is deleted and
			// xmlInfo runs once more before the screen falls back to the loading view.
			if (!"".equals(xml)) {
				xmlInfo();
				if (hImageIds.length == 0) {
					if (file != null) {
						file.delete();
						xmlInfo();
					}
					if (hImageIds.length == 0) {
						goneContentView();
					} else {
						setAdapter();
					}
				} else {
					setAdapter();
				}
			} else {
				goneContentView();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	// ---------------------------------------onCreate结束
	// ---------------------------------------

	void xmlInfo() {
		// Runs later, after setXmlForVIP: what 0 parses the file now in the field and builds the
		// gallery, and what 1 puts the network error into the loading text.
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					if (file != null) {
						try {
							if (loadingtext != null)
								loadingtext.setVisibility(View.GONE);
							// Only the image list is rebuilt here; list is filled later by
							// getImageContent, when it is first needed.
							parsedXmlImg(file);
							hImageIds = new String[mapList.size()];
							for (int i = 0; i < mapList.size(); i++) {
								hImageIds[i] = SystemUtil
										.isStrNull(mapList.get(i).get(
												"imageSrc"));
							}
							if (hImageIds.length == 0) {
								goneContentView();
							} else {
								setAdapter();
							}
						} catch (Exception e) {
							SystemUtil.Log(e);
						}
					}
				} else if (msg.what == 1) {
					if (loadingtext != null)
						loadingtext.setText(R.string.internet_error);
				}
				super.handleMessage(msg);
			}
		};

		try {
			// The handler and the empty string go to setXmlForVIP; a null result leaves mapList
			// empty, so hImageIds ends up with length 0.
			file = SetUrlXmlUtil.setXmlForVIP(context, xml, mHandler, "");
			if (file != null) {
				parsedXmlImg(file);
				parSedXml(file);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

		hImageIds = new String[mapList.size()];
		for (int i = 0; i < mapList.size(); i++) {
			hImageIds[i] = SystemUtil.isStrNull(mapList.get(i).get("imageSrc"));
		}

	}

	// ---------------------------------------加载
	// ---------------------------------------
	void setAdapter() {
		// The adapter gets the current user name and the screen size in pixels that onCreate
		// measured.
		mImageAdapter = new MagazineImageAdapter(this, hImageIds,
				currentUserDBHelper.getCurrentUserName(), dm.widthPixels,
				dm.heightPixels);
		VipGallery cf = (VipGallery) findViewById(R.id.vip_gallery);
		cf.setAdapter(mImageAdapter);
		cf.setAnimationDuration(500); 
		
		cf.setOnItemSelectedListener(itemSelectedListener );

		// Any progress dialog is dismissed once the gallery has its adapter.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	// ---------------------------------------划动监听

	AdapterView.OnItemSelectedListener  itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// Resetting isbtn means the first click on the new panel's button shows it.
			isbtn = true;
			try {
				if(vipInfoLayout != null){
					// The previous image's text is removed before getImageContent adds the new
					// one.
					vipInfoLayout.removeAllViews();
				}
				
				getImageContent(position);
			} catch (Exception e) {
				SystemUtil.Log(e);
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// ---------------------------------------设置按钮界面
	// ---------------------------------------
	void setInterface(String position) {
		// "left", "bottom", "right" and "top" each pick a panel; a null or empty value falls back
		// to position(), which uses the left panel.
		if (position != null && !"".equals(position)) {
			vipInfoLayout = new LinearLayout(this);
			vipInfoLayout.setOrientation(LinearLayout.VERTICAL);

			if ("left".equals(position)) {
				LayoutLeft.addView(vipInfoLayout);
				// All panels and buttons are hidden first, so only the chosen panel's button is
				// visible.
				Layout_Visbility();
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setOnClickListener(leftLayou);
			} else if ("bottom".equals(position)) {
				LayoutBottom.addView(vipInfoLayout);
				Layout_Visbility();
				btnBottom.setVisibility(View.VISIBLE);
				btnBottom.setOnClickListener(bottomLayou);
			} else if ("right".equals(position)) {
				LayoutRight.addView(vipInfoLayout);
				Layout_Visbility();
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setOnClickListener(rightLayou);
			} else if ("top".equals(position)) {
				LayoutTop.addView(vipInfoLayout);
				Layout_Visbility();
				btnTop.setVisibility(View.VISIBLE);
				btnTop.setOnClickListener(topLayou);
			}
		} else {
			position();
		}

	}

	/**
	 * Default placement: the text goes to the left panel, and unlike the named cases its scroll
	 * view is made visible at once.
	 */
	void position() {
		vipInfoLayout = new LinearLayout(this);
		vipInfoLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutLeft.addView(vipInfoLayout);
		Layout_Visbility();
		leftScroll.setVisibility(View.VISIBLE);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(leftLayou);
	}

	/**
	 * Replaces the content with a centered loading text in the top panel; the xmlInfo handler
	 * later hides this text or turns it into the error message.
	 */
	void goneContentView() {
		Layout_Visbility();

		vipInfoLayout = new LinearLayout(this);
		vipInfoLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout locationLayout = new LinearLayout(this);
		locationLayout.setOrientation(LinearLayout.HORIZONTAL);

		android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.topMargin = 60;
		loadingtext = new TextView(this);
		loadingtext.setTextColor(-1);
		loadingtext.setGravity(Gravity.CENTER);
		loadingtext.setText(R.string.loading);
		loadingtext.setTextSize(20);
		locationLayout.addView(loadingtext, layout);

		locationLayout.setLayoutParams(layout);
		vipInfoLayout.addView(locationLayout);

		LayoutTop.setVisibility(View.VISIBLE);
		topScroll.setVisibility(View.VISIBLE);
		LayoutTop.addView(vipInfoLayout);
	}

	// ----------------------------加载进度条-----------------------------------------

	void diaLog() {
		// The dialog is built with a spinner and placed at the bottom center, but it is not shown
		// here.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.loading));
		WindowManager.LayoutParams lp = mProgressDialog.getWindow()
				.getAttributes();
		lp.height = 16;// 高度
		lp.x = 17;// 定义x轴位置
		lp.y = 80;// 定义y轴位置
		mProgressDialog.onWindowAttributesChanged(lp);
		mProgressDialog.getWindow().setGravity(
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	// -----------------------------按钮事件------------------------------------------
	/**
	 * 左边面板事件
	 */
	OnClickListener leftLayou = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isbtn) {
				// The same toggle is used by all four panels: a shown panel gets a background and
				// becomes visible, and a second click hides it.
				LayoutLeft.setBackgroundColor(Integer.MIN_VALUE);
				LayoutLeft.setVisibility(View.VISIBLE);
				leftScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutLeft.setVisibility(View.GONE);
				leftScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};

	/**
	 * 右边面板事件
	 */
	OnClickListener rightLayou = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutRight.setBackgroundColor(Integer.MIN_VALUE);
				LayoutRight.setVisibility(View.VISIBLE);
				rightScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutRight.setVisibility(View.GONE);
				rightScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};

	/**
	 * 上部面板事件
	 */
	OnClickListener topLayou = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutTop.setBackgroundColor(Integer.MIN_VALUE);
				LayoutTop.setVisibility(View.VISIBLE);
				topScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutTop.setVisibility(View.GONE);
				topScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};

	/**
	 * 底部面板事件
	 */
	OnClickListener bottomLayou = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isbtn) {
				LayoutBottom.setBackgroundColor(Integer.MIN_VALUE);
				LayoutBottom.setVisibility(View.VISIBLE);
				bottomScroll.setVisibility(View.VISIBLE);
				isbtn = false;
			} else {
				LayoutBottom.setVisibility(View.GONE);
				bottomScroll.setVisibility(View.GONE);
				isbtn = true;
			}
		}
	};

	/**
	 * Hides every panel, button and scroll view; callers then show just the one they need.
	 */
	void Layout_Visbility() {

		LayoutLeft.setVisibility(View.GONE);
		btnLeft.setVisibility(View.GONE);

		LayoutTop.setVisibility(View.GONE);
		btnTop.setVisibility(View.GONE);

		LayoutRight.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);

		LayoutBottom.setVisibility(View.GONE);
		btnBottom.setVisibility(View.GONE);

		leftScroll.setVisibility(View.GONE);
		rightScroll.setVisibility(View.GONE);
		topScroll.setVisibility(View.GONE);
		bottomScroll.setVisibility(View.GONE);
	}

	/**
	 * Shows the "item" entries of the selected content element in the panel
	 * named by its "position" attribute: titles larger, all others as plain
	 * text.
	 */
	public void getImageContent(int selected) {
		// list is only filled on first use, so an image can be shown before parSedXml has run.
		if (list == null) {
			try {
				parSedXml(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Gallery position and content index can differ; with three content elements where the
		// second has no image, mapList holds indices 0 and 2, so selecting position 1 shows
		// content 2.
		Element content = (Element) list.get((Integer) mapList.get(selected)
				.get("index"));
		if (content != null) {

			String position = content.attribute("position").getValue();
			setInterface(position);

			List itemList = content.elements("item");
			String type;
			if (itemList.size() >= 1) {
				for (int i = 0; i < itemList.size(); i++) {
					Element itemContent = (Element) itemList.get(i);
					try {
						// An item with no type attribute falls back to its position attribute as
						// the type.
						type = itemContent.attribute("type").getValue();
					} catch (Exception e) {
						SystemUtil.Log(e);
						type = itemContent.attribute("position").getValue();
					}
					if (type != null) {
						if ("title".equals(type)) {
							String text = itemContent.getText();
							if (text != null && !"".equals(text)) {
								LinearLayout vnumberLayout = new LinearLayout(
										this);

								android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								layout.bottomMargin = 5;

								TextView tv = new TextView(this);
								tv.setTextSize(17);
								tv.setTextColor(-1);
								tv.setText(text);
								vnumberLayout.addView(tv);

								vnumberLayout.setLayoutParams(layout);
								vipInfoLayout.addView(vnumberLayout);
							}
						} else if ("text".equals(type)) {
							setText(itemContent);
						} else {
							setText(itemContent);
						}
					}

				}

			} else {
				// A content element with no items leaves every panel hidden.
				Layout_Visbility();
			}
		}
	}

	public void parSedXml(File xml) throws Exception {
		SAXReader reader = new SAXReader();
		try {
			reader.setEncoding("utf-8");
			Document d = reader.read(xml);
			Element root = d.getRootElement();
			if (root != null) {
				// Only the first magazine element is read; its content elements become list.
				Element element = (Element) root.elements("magazine").get(0);
				list = element.elements("content");
			} else {
				// No root element: the loading view is shown instead.
				goneContentView();
			}

		} catch (Exception e) {
			// Parse errors are only logged, so list stays null and getImageContent will try again.
			SystemUtil.Log(e);
		}
	}

	/**
	 * Adds one item's text to vipInfoLayout with margins; empty text adds nothing.
	 */
	void setText(Element itemContent) {
		String text = itemContent.getText();
		if (text != null && !"".equals(text)) {

			LinearLayout vnumberLayout = new LinearLayout(this);

			android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layout.bottomMargin = 15;
			layout.leftMargin = 5;

			TextView tv = new TextView(this);
			tv.setTextColor(-1);
			tv.setText(text);
			vnumberLayout.addView(tv);

			vnumberLayout.setLayoutParams(layout);
			vipInfoLayout.addView(vnumberLayout);
		}
	}

	public void parsedXmlImg(File xml) throws Exception {
		// mapList is cleared first, so each parse replaces the image list and does not add to it.
		mapList.clear();
		SAXReader reader = new SAXReader();
		try {
			reader.setEncoding("utf-8");
			Document d = reader.read(xml);
			Element root = d.getRootElement();
			if (root != null) {
				Element element = (Element) root.elements("magazine").get(0);
				List contentList = element.elements("content");
				for (int i = 0; i < contentList.size(); i++) {
					Element content = (Element) contentList.get(i);
					Element imageText = content.element("image");
					if (imageText != null) {
						String text = imageText.getText();
						if (text != null && !"".equals(text)) {
							WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
							// The image element's text is joined to a fixed host prefix, and i
							// records the element's place among all content elements, including
							// those without images.
							map.put("imageSrc", "http://magazine-host.example/image" + text);
							map.put("index", i);
							mapList.add(map);
						}
					}
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	// ----------------------------返回键事件------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event closes the screen; repeats and other keys are passed on as
		// not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = true;
		}
		return result;

	}

	@Override
	public void finish() {
		super.finish();
		// Releases the adapter's image cache and then the parsed elements, the image list and the
		// panel views.
		if (mImageAdapter != null) {
			mImageAdapter.cleanCache();
			mImageAdapter = null;
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Element content = (Element) list.get(i);
				content.clearContent();
			}
			list.clear();
			list = null;
		}

		file = null;
		cacheDir = null;
		if (mapList != null)
			mapList.clear();
		if (vipInfoLayout != null)
			vipInfoLayout.removeAllViews();
	}

}
