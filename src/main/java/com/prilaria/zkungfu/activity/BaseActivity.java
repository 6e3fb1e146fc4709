/*
 * Base for ordinary screens. In onCreate it gives each subclass a CurrentUserDBHelper, and
 * backHome quits the application.
 */
package com.prilaria.zkungfu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.util.DWConstants;

/**
 * 普通界面的基类：提供当前用户的本地信息和退出程序。
 * It requests no window feature and sets no content, so subclasses choose both.
 */
public class BaseActivity extends Activity {

	/**用户登陆App本地存储信息*/
	protected CurrentUserDBHelper currentUserDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built on the application context, so the helper holds no reference to this screen.
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
	}

	/**回到桌面并结束程序*/
	protected void backHome() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		// The home screen is started first so the launcher is in front when System.exit ends the
		// whole process, with every other open screen.
		System.exit(0);
	}
}
