/*
 * Shows a place passed in the starting intent (its name, address text and coordinates) and lets
 * the user open that point in a map application. onCreate reads everything once into the four
 * fields. The map button's listener reads those fields later to build a geo URI, so the button
 * always maps the place the screen was opened with.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prilaria.zkungfu.util.SystemUtil;

/**
 * 商家地址：显示传入的名称(addressname)、地址(location)和经纬度(latitude、longitude)，
 * 按钮用地图程序打开这个位置
 */
public class AddressActivity extends Activity {

	String addressname;
	String location;
	double latitude;
	double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		Intent intent = getIntent();
		addressname = SystemUtil.isStrNull(intent.getStringExtra("addressname"));
		location = SystemUtil.isStrNull(intent.getStringExtra("location"));
		// Missing coordinate extras read as 0, so the screen then shows and maps the point 0,0.
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);

		((TextView) findViewById(R.id.title)).setText(getString(R.string.address_title));
		((TextView) findViewById(R.id.address_name)).setText(addressname);
		TextView locationText = (TextView) findViewById(R.id.address_location);
		locationText.setText(location);
		// An empty address is hidden rather than left as a blank line.
		if ("".equals(location)) {
			locationText.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.address_latlng)).setText(getString(R.string.address_latlng,
				String.valueOf(latitude), String.valueOf(longitude)));

		Button mapBtn = (Button) findViewById(R.id.address_map);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// geo:纬度,经度?q=纬度,经度(名称)，交给手机上的地图程序
				Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + ","
						+ longitude + "(" + Uri.encode(addressname) + ")");
				// Example: latitude 31.2, longitude 121.5 and name "A B" give
				// geo:31.2,121.5?q=31.2,121.5(A%20B). Uri.encode keeps spaces and other reserved
				// characters in the name from breaking the query.
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
				// When no installed application can view geo URIs, startActivity throws. The error
				// is only logged and the screen stays as it is.
				try {
					startActivity(mapIntent);
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		});
	}
}
