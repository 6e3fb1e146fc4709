/*
 * Shows one merchant credits record, found through MerchantCreditsDBHelper by the "img" and
 * "pmcid" extras, and closes at once when no record matches. For a match it records a statistics
 * event, fills the title, points, details and phone fields, and wires the feedback button. When
 * the image extra is non-empty, a placeholder is shown first. DiscountImgTask then downloads the
 * picture into .dwcache and, on the UI thread, scales it to the screen width. finish clears the
 * ImageView and recycles both bitmap fields.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dragonwalker.openfire.model.SpecialDiscount;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantCreditsDBHelper;
import com.prilaria.zkungfu.activity.util.Statistics;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.File;
import java.util.WeakHashMap;

public class MerchantCreditsInfoActivity extends Activity {
	TextView mer_credits,credits_details,mer_details,vip_title,vip_name,mer_tel;
	String pmcid;
	Button exchange_point,discount_feedback;
	int imgwidth;
	File cacheDir=null;
	boolean succeed = false;
	MerchantCreditsDBHelper merchantCreditsDBHelper;
	SpecialDiscount specialDiscount;
	ImageButton addFavoriesBtn;
	String productname;
	String barcodeStr;
	CurrentUserDBHelper currentUserDBHelper;
	String usserTime;
	String mname="";
	Bitmap bmp=null;
	Bitmap sinabmp=null;
	ImageView img;
	Bitmap bitmap;
	String discountimg;
	Bitmap discountImgbitmap=null;
	Bitmap discountBmp=null;
	String url;
	private String msgdesc;
	WeakHashMap<String,Object> map=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.credits_gallery);
		Bundle extras = getIntent().getExtras();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.credits_header);
		
		android.view.Display dispaly = getWindowManager().getDefaultDisplay();
		// Target width for the downloaded picture, 10 px narrower than the display; for example,
		// 480 gives 470.
		imgwidth=dispaly.getWidth()-10;
		
		// Without extras nothing is looked up, and the layout stays as inflated.
		if (extras != null) {
			pmcid = extras.getString("pmcid");
			msgdesc=extras.getString("img");
			merchantCreditsDBHelper=new MerchantCreditsDBHelper(getApplicationContext(),"merchantCreditsDBHelper", null, DWConstants.SQLLite_VERSION);
			currentUserDBHelper=new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
			// The record is matched on both the image source and the merchant id.
			map = merchantCreditsDBHelper.loadByimageSrc(msgdesc,pmcid);
			
			if (map==null) {
				finish();
			}
			else {
				// The event carries the current uid and the record's mcdid. The mcdid goes through
				// Integer.parseInt, so a non-numeric value makes onCreate throw
				// NumberFormatException.
				Statistics.statistics(this,SystemUtil.getUserStats(
						currentUserDBHelper.getCurrentUid(), 
						Integer.parseInt(SystemUtil.isStringNull(map.get("mcdid"))),
						1,"1"),
					getApplicationContext());
				mer_credits=(TextView)findViewById(R.id.mer_credits);
				vip_title=(TextView)findViewById(R.id.mer_title);
				vip_name=(TextView)findViewById(R.id.vip_name);
				credits_details=(TextView)findViewById(R.id.credits_details);
				mer_details=(TextView)findViewById(R.id.mer_details);
				exchange_point=(Button)findViewById(R.id.exchange_point);
				discount_feedback=(Button)findViewById(R.id.discount_feedback);
				mer_tel=(TextView)findViewById(R.id.mer_tel);
				// The title and points are set unconditionally, while the other fields below
				// change only when their key is present, so a missing key leaves the layout's own
				// text.
				vip_title.setText(SystemUtil.isStrNull(map.get("name")));
				mer_credits.setText(SystemUtil.isStrNull(map.get("points")));
				if (map.get("name")!=null) {
					vip_name.setText(SystemUtil.isStrNull(map.get("name")));
				}
				if (map.get("points")!=null) {
					// The value string is prefixed to the points; for example, points "120" are
					// appended after it.
					credits_details.setText(getString(R.string.value)+SystemUtil.isStrNull(map.get("points")));	
				}
				if (map.get("servicedetail")!=null) {
					mer_details.setText(SystemUtil.isStrNull(map.get("servicedetail")));
				}
				if (map.get("relationmobile")!=null) {
					mer_tel.setText(getString(R.string.merchant_tel)+SystemUtil.isStrNull(map.get("relationmobile")));
				}
				discount_feedback.setOnClickListener(feedbackButton);
				img=(ImageView)findViewById(R.id.vip_img);
				discountimg=msgdesc;
				// The placeholder is set before the task starts, so the view is never empty while
				// the download runs.
				if (discountimg!=null&&!"".equals(discountimg)) {
					discountBmp=PicUtil.readBitMap(this, R.drawable.default_discount);
					img.setImageBitmap(discountBmp);
					DiscountImgTask imgTask=new DiscountImgTask();
					imgTask.execute(discountimg);
				}
			}
		}

	}
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {
		@Override
		protected Bitmap doInBackground(Object... params) {
			String purl=(String) params[0];
			// The cache directory is resolved, and possibly created, on the background thread at
			// each run.
			String cacheDir=PicUtil.makeDirs(MerchantCreditsInfoActivity.this,".dwcache/").getAbsolutePath();
			bmp=PicUtil.loadImageUrl(cacheDir, purl);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && !result.isRecycled()) {
				// scale to the screen width, keeping the aspect ratio
				double hwScale=(double)imgwidth/(double)result.getWidth();

				int barheight=(int)(result.getHeight()*hwScale);
				discountBmp=PicUtil.resizeImage(result, imgwidth, barheight);
				img.setImageBitmap(discountBmp);
			}
		}
	}
	@Override
	public void finish() {
		// The ImageView is cleared before recycling so it never draws a recycled bitmap. When
		// finish runs from onCreate with no record, img is still null and both bitmaps are null,
		// so nothing happens here.
		super.finish();
		if (img != null) {
			img.setImageBitmap(null);
		}
		if(bmp!=null&&!bmp.isRecycled()){
			bmp.recycle();
			bmp=null;
	    }
		if (discountBmp!=null&&!discountBmp.isRecycled()) {
			discountBmp.recycle();
			discountBmp=null;
		}
	}

	View.OnClickListener feedbackButton = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent newIntent = new Intent();
			newIntent.setClass(MerchantCreditsInfoActivity.this, FeedBackActivity.class);
			// The record's "info" value is sent as "msn", together with the merchant id.
			newIntent.putExtra("msn",SystemUtil.isStrNull(map.get("info")));
			newIntent.putExtra("mcid",pmcid);
			startActivity(newIntent);
		}
	};


}
