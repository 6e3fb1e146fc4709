/*
 * Shows one phone-book contact's name and number from the extras bookName and bookPhone, and hands
 * the number to the system dialer or messaging app.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilaria.zkungfu.util.SystemUtil;

/**
 * 通讯录里没有注册的联系人：显示姓名(bookName)和号码(bookPhone)，可以拨打电话或发短信
 */
public class UserPhoneDetailViewActivity extends Activity {

	String bookName;
	String bookPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_detail);
		bookName = SystemUtil.isStrNull(getIntent().getStringExtra("bookName"));
		// Both values are read once in onCreate and captured by the two click listeners.
		bookPhone = SystemUtil.isStrNull(getIntent().getStringExtra("bookPhone"));
		((TextView) findViewById(R.id.title)).setText(bookName);
		((TextView) findViewById(R.id.phone_detail_name)).setText(bookName);
		((TextView) findViewById(R.id.phone_detail_phone)).setText(bookPhone);

		findViewById(R.id.phone_detail_call).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL只打开拨号界面，不直接拨出
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bookPhone)));
			}
		});
		findViewById(R.id.phone_detail_sms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto: URI opens a new message addressed to bookPhone.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + bookPhone)));
			}
		});
	}
}
