/*
 * Registration host screen with two tabs, account sign-up (RegisterActivity) and phone sign-up
 * (PhoneRegisterActivity). The tabs are switched by two radio buttons. onCreate sets the titled
 * layout, wires the radio listeners and then adds the tabs. onCheckedChanged maps each checked
 * button to its tab tag.
 */
package com.prilaria.zkungfu.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * register Activity由2个tab组成
 */
public class RegisterTabBarAcivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	private TabHost mHost;
	private RadioButton registerRadio;
	private RadioButton registerPhoneRadio;

	TextView testtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		//重写了父类activity的方法，一定要调用super，不然会报错
		super.onCreate(savedInstanceState);
		setContentView(HeaderActivity.title(RegisterTabBarAcivity.this,
				R.layout.header, R.layout.register_tab));
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(getString(R.string.registerLabel));
		   
		initRadios();
		setupIntent();
	}

	//onCheckedChange（SetChecked）的时候改变tab的内容
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// The listener also receives uncheck events. Only the newly checked button changes the
		// tab, and an unknown id does nothing.
		if (arg1) {
			switch (arg0.getId()) {
			case R.id.register_button0: 
				// These tag strings must match the ones given to newTabSpec in setupIntent.
				mHost.setCurrentTabByTag("registerRadio_tab");	
				break;
			case R.id.register_button1:
				mHost.setCurrentTabByTag("registerPhoneRadio_tab");
				break;
			}
		}
	}
	
	//radiogroup的初始化
	private void initRadios() {
		registerRadio=(RadioButton)this.findViewById(R.id.register_button0);
		registerPhoneRadio=(RadioButton)this.findViewById(R.id.register_button1);
		
		((RadioButton) registerPhoneRadio).
				setOnCheckedChangeListener(this);
		((RadioButton) registerRadio).
				setOnCheckedChangeListener(this);
	}
	
	//按钮和tab的绑定
	private void setupIntent() {
		// mHost is first set here, so onCheckedChanged relies on onCreate having run this method.
		this.mHost = getTabHost();
		Intent intentRadio = new Intent(this,RegisterActivity.class);
		Intent intentPhoneRadio = new Intent(this,PhoneRegisterActivity.class);
		mHost.addTab(mHost
				.newTabSpec("registerRadio_tab")
				.setIndicator(getString(R.string.registerLabel_account), 
						getResources().getDrawable(R.drawable.dashed_line))
				.setContent(intentRadio));
		mHost.addTab(mHost.newTabSpec("registerPhoneRadio_tab")
				.setIndicator(getString(R.string.register_phone), 
						getResources().getDrawable(R.drawable.bg_dot_dashed))
				.setContent(intentPhoneRadio));
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
