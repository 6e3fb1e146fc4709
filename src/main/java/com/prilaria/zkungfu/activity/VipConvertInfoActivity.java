/*
 * Shows a shopping-card redemption screen. onCreate installs a custom title bar and the
 * vip_convert layout, then init looks up the header and detail views, sets a fixed title and wires
 * the convert button to start an activity.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class VipConvertInfoActivity extends Activity{
	ImageButton homeBtn;
	TextView titleText;
	
	ImageView vipImg;
	TextView vipIntegral;
	TextView vipConvertInfo;
	TextView vipTel;
	TextView vipAddress;
	TextView vipStartTime;
	TextView vipEenTime;
	TextView vipMerchant;
	Button convertBtn;
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom-title feature has to be requested before setContentView, because Android
		// rejects window feature requests once content has been added.
		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.vip_convert);
		// The header layout can be put into the custom title slot only after the content has been
		// set.
		this.getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.vip_convert_header);
		
		init();
	}
	
	void init(){
		homeBtn = (ImageButton)this.findViewById(R.id.return_home);
		titleText = (TextView)this.findViewById(R.id.header_title);
		
		vipImg = (ImageView)this.findViewById(R.id.convert_img);
		vipIntegral = (TextView)this.findViewById(R.id.vip_integral);
		vipConvertInfo = (TextView)this.findViewById(R.id.vip_convert_info);
		vipTel = (TextView)this.findViewById(R.id.vip_tel);
		vipAddress = (TextView)this.findViewById(R.id.vip_address);
		vipStartTime = (TextView)this.findViewById(R.id.vip_starttime);
		vipEenTime = (TextView)this.findViewById(R.id.vip_endtime);
		vipMerchant = (TextView)this.findViewById(R.id.vip_merchant);
		convertBtn = (Button)this.findViewById(R.id.convert_button);
		
	    titleText.setText("优惠行购物卡");
	    
		convertBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Intent has no action or component set before it is started.
				Intent intent = new Intent();
				startActivity(intent);
			}
		});
	    
	}
}
