/*
 * Fills the about screen from string resources and the version constant, and wires two text views
 * to outside actions through intents.
 */
package com.prilaria.zkungfu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilaria.zkungfu.util.DWConstants;

/**
 * 关于我们：名称、版本和简介，点客服电话拨号，点网址用浏览器打开
 */
public class AboutUSActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.abooutus));
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + "  "
				+ getString(R.string.about_version, DWConstants.VERSION_NUM));

		TextView telText = (TextView) findViewById(R.id.about_tel);
		telText.setText(getString(R.string.about_tel, getString(R.string.abooutus_tel)));
		telText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed and the user still confirms.
				startActivity(new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + getString(R.string.abooutus_tel))));
			}
		});

		TextView urlText = (TextView) findViewById(R.id.about_url);
		urlText.setText(getString(R.string.about_url, getString(R.string.abooutus_url)));
		urlText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The link text and the opened URI both come from the same string resource, so
				// changing it updates both.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.abooutus_url))));
			}
		});
	}
}
