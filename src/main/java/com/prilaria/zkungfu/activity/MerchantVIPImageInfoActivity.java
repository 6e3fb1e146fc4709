/*
 * Shows the details of one VIP, passed in as Intent extras: name, merchant name, phone, address
 * and description. Each field gets a prefixed label, or its view is hidden when the value is
 * missing. Tapping the phone line opens the dialer with that number.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MerchantVIPImageInfoActivity extends Activity{
	
	int selected,vway;	
	String vipInfo,vid,tel,name,mName,address,whichVip;
	TextView textName,textMname,textTel,textAddress,textInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		merchantVIPInfo();
	}
	
	void merchantVIPInfo(){
		this.setContentView(R.layout.merchantvip_imageinfo);
		textName= (TextView) findViewById(R.id.vip_vname);
		textMname=(TextView) findViewById(R.id.vip_mname);
		textTel=(TextView)findViewById(R.id.vip_tel);
		textAddress=(TextView)findViewById(R.id.vip_address);
		textInfo = (TextView) findViewById(R.id.vip_useinfo);
		
		     // vid, selected, vway and whichVip are read into fields but not shown on screen.
		     Bundle extras = getIntent().getExtras();
		     vid = extras.getString("vid");
		     selected=extras.getInt("selected");
		     vway = extras.getInt("vway");
		     whichVip = extras.getString("whichVip");
		     
		     if(extras != null){
		    	 name=extras.getString("name");
				
				// A value counts as missing when it is null, empty, or the literal text "null";
				// the same test applies to every field below.
				if(name!=null && !name.equals("") && !name.equals("null")){
					textName.setVisibility(View.VISIBLE);
					textName.setText(name);
				}else {
					textName.setVisibility(View.GONE);
				}
				mName = extras.getString("mname");
				
				if (mName != null && !mName.equals("") && !mName.equals("null")) {
					textMname.setVisibility(View.VISIBLE);
					textMname.setText(getString(R.string.vip_mname)+mName);	
				}else {
					textMname.setVisibility(View.GONE);
				}
				tel = extras.getString("tel");
				
				if(tel!=null && !tel.equals("") && !tel.equals("null")){
					textTel.setVisibility(View.VISIBLE);
					textTel.setText(getString(R.string.vip_phone)+tel);
				}else {
					textTel.setVisibility(View.GONE);
				}
				
				address = extras.getString("address");
				if(address!=null && !address.equals("") && !address.equals("null")){
					textAddress.setVisibility(View.VISIBLE);
					textAddress.setText(getString(R.string.userinfo_address) + address);
				}else {
					textAddress.setVisibility(View.GONE);
				}
				vipInfo=extras.getString("description");
				 
				if(vipInfo != null && !vipInfo.equals("") && !vipInfo.equals("null")){
					textInfo.setVisibility(View.VISIBLE);
					textInfo.setText(getString(R.string.vip_description)+vipInfo);
				}else {
					textInfo.setVisibility(View.GONE);
				}
			}
		     
			textTel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// ACTION_DIAL only fills the dialer with the number; the user still has to
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
					startActivity(intent);		
				}
			});
			
		}
}
