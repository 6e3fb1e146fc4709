/*
 * Runs a tab host that keeps one back-stack of page intents per tab and moves between pages by
 * broadcasting those intents. Checking a tab's radio button sets mCurrentId, and switchtoActivity
 * either re-broadcasts the tab's most recent page or broadcasts the tab's root action. Pages
 * report themselves through setActivityInWitchTab, which pushes onto the current tab's queue. The
 * back key pops that queue, or asks to exit once only the root remains. fromIdToNum is the shared
 * map from radio id to queue index.
 */
package com.prilaria.zkungfu.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.service.MessageService;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.util.DWConstants;

import java.util.ArrayList;
import java.util.List;

/** 
 * 类名称：BaseTabActivity
 * 类描述：所有TAB页都继承这个BASE实现，里面已经实现了在MAIN实现的ListView的TAB页回退的功能第一次在TAB显示ListView页面中点击后再次回到TAB页面,第一次回到TAB里LISTVIEW页面
 */
public class BaseTabActivity extends ActivityGroup 
	implements OnCheckedChangeListener {
	
	/**保存当前选中的RadioButton*/
	protected int mCurrentId;
	

	/**保存默认的数量*/
	private int sumTab = 3;
	/** 
	 * 类名称：ActivityQueues
	 * 类描述：tab里面行为的数据源
	 */
	class ActivityQueues {
		/**
		 * Stack of page intents for one tab; the last element is the page currently shown.
		 */
		private List<Intent> mQueues = new ArrayList<Intent>();
		
		
		public ActivityQueues() {
			
		}
		/**
		 * 功能描述：增加数据，与队尾action相同时不重复添加
		* @param intent void    返回类型 
		 */
		public void add(Intent intent) {
			// Pushing the same action twice in a row is ignored, so reopening the current page
			// does not grow the stack.
			int size = mQueues.size();
			
			if(size > 0) {
				Intent mIntent = mQueues.get(size - 1);
				
				if(mIntent.getAction().equals(intent.getAction())) {
					return ;
				}
				
				mQueues.add(intent);
			}else {
				mQueues.add(intent);
			}
			
			
		}
		/**
		 * 功能描述：获取数据的长度
		* @return int    返回类型 
		 */
		public int getSize() {
			return mQueues.size();
		}
		/**
		 * 功能描述：获取intent
		* @return Intent    返回类型 
		 */
		public Intent getForTab() {
			// With two or more entries this only peeks at the top, leaving the stack intact. A
			// single entry is returned and removed, so the tab falls back to its root broadcast
			// next time.
			Intent intent = null;
			if (mQueues.size()>1) {
				intent = mQueues.get(mQueues.size()-1);
			}else {
				intent = mQueues.get(0);
				mQueues.remove(0);
			}
			
			return intent;
		}
		/**
		 * 功能描述：获取数据
		* @return Intent    返回类型 
		 */
		public Intent get() {
			// Pops the current page and returns the one beneath it. For example, [merchant_tab,
			// detail] becomes [merchant_tab], and merchant_tab is returned. A lone entry is
			// returned and removed.
			int mSize = mQueues.size();
			Intent intent = null;
			
			if(mSize > 1) {
				mQueues.remove(mSize - 1);
				intent = mQueues.get(mQueues.size() - 1);
			}else {
				intent = mQueues.get(0);
				mQueues.remove(0);
			}
			
			return intent;
		}

		
	}
	
    /**保存ActivityQueues所有数据*/
    private ActivityQueues[] witchTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is locked to portrait, and the location is read once from GoogleMapUtil's
		// static field.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);// 获取数据库对象
		myLocation = GoogleMapUtil.location;// 获取经纬度
		// Builds three empty queues, indexed 0 to 2 by fromIdToNum.
		setSumTab(sumTab);
	}

	/**通知栏对象*/
	Notification notification;
	
	/**通知*/
	public void addNotification() {
		// The notification is built and posted under id 88 only on the first call. Id 69 is
		// cancelled on every call.
		if (null == nm) {
			nm = (NotificationManager) getSystemService(service);
			notification = new Notification();
			notification.icon = R.drawable.icon;

			Intent intent = new Intent(getApplicationContext(),
					MainPageTabActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, 0);
			notification.setLatestEventInfo(getApplicationContext(),
					getString(R.string.app_name),
					getString(R.string.in_service), pendingIntent);

			nm.notify(88, notification);

		}
		nm.cancel(69);

	}


	public boolean isLogin() {
		// Counts as logged in only when both a stored user name and a stored password are
		// non-null.
		return (currentUserDBHelper.getCurrentUserName() != null && currentUserDBHelper
				.getCurrentUserPwd() != null);
	}

	public void setCurrentId(int id) {
		mCurrentId = id;
	}

	/**
	 * 功能描述：设置tab的数量
	* @param num    有多少个tab
	 */
	public void setSumTab(int num) {
		sumTab = num;
		// Replaces every queue, so any recorded page history is lost.
		witchTab = new ActivityQueues[num];
		
		for(int i = 0; i < num; i++) {
			witchTab[i] = new ActivityQueues();
		}
	}
	/**
	 * 功能描述：显示某个tab
	* void    返回类型 
	 */
    protected void switchtoActivity() {
    	
    	int num = fromIdToNum(mCurrentId);
    	
    	// More than one recorded page means the user went deeper in this tab, so that page is
    	// restored. Otherwise the tab's root action is sent.
    	if (witchTab[num].getSize() > 1) {
			sendBroadcast(witchTab[num].getForTab());
		}else {
			switch (mCurrentId) {
			case R.id.radio_zkungfu:
				sendBroadcast(new Intent("merchant_tab"));
				break;
			case R.id.radio_myvip:
				sendBroadcast(new Intent("MyVipActivity"));
				break;
			case R.id.radio_setting:
				sendBroadcast(new Intent("settings_tab"));
				break;
			default:
				return;
			}
			
		}
    }
    /**
     * 当任意一个tab选中的时候改变当前的指向
     */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_zkungfu:
				setCurrentId(R.id.radio_zkungfu);
				switchtoActivity();
				break;
			case R.id.radio_myvip:
				setCurrentId(R.id.radio_myvip);
				switchtoActivity();
				break;
			case R.id.radio_setting:
				setCurrentId(R.id.radio_setting);
				switchtoActivity();
				break;
			default:
				break;
			}
			
			
		}
	}
	/**
	 * 功能描述：根据选中的RadioButton获取tab序号
	* @param ID
	* @return int    返回类型 
	 */
	private int fromIdToNum(int ID) {
		// Ids other than the three tabs map to 5. setActivityInWitchTab's num<sumTab test skips
		// that value.
		int num = 5;
		switch (ID) {
		case R.id.radio_zkungfu:
			num = 0;
			break;
		case R.id.radio_myvip:
			num = 1;
			break;
		case R.id.radio_setting:
			num = 2;
			break;
	
		default:
			break;
		}
		
		return num;
	}
	
	/**
	 * 
	* 功能描述：第一次在TAB显示ListView页面中点击后再次回到TAB页面,第一次回到TAB里LISTVIEW页面
	* void    返回类型 
	 */
	public void setActivityInWitchTab(Intent intent) {
		int num = fromIdToNum(mCurrentId);
		// A tab's root action is only recorded for its own tab. Because the test uses endsWith on
		// the constant, any action that is a suffix of a root name is treated as that root.
		if(num>=0&&num<sumTab
				&&(!"merchant_tab".endsWith(intent.getAction())||num==0)
				&&(!"MyVipActivity".endsWith(intent.getAction())||num==1)
				&&(!"settings_tab".endsWith(intent.getAction())||num==2)
				&&witchTab != null)
		 {
			
			witchTab[num].add(intent);
		}
	}
	/**
	 * 当键被点击是的处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b = true;

		// Every back event is consumed, whether up or down. Only ACTION_DOWN acts, so one press
		// pops exactly one page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				int num = fromIdToNum(mCurrentId);
				// A stack deeper than the root goes back one page by broadcast. At the root, the
				// exit dialog is shown instead.
				if (witchTab[num].getSize() > 1) {
					Intent mIntent = witchTab[num].get();
					sendBroadcast(mIntent);
				} else {
						dialog();
				}

			}
		} else {
			b = super.dispatchKeyEvent(event);
		}

		return b;
	}

	/**返回主页*/
	public void backHome() {
		try {
			if (nm != null) {
				// Removes the ongoing notification posted by addNotification, then tells
				// MessageService to log out before the process is killed.
				nm.cancel(88);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, MessageService.class);
		intent.putExtra("isout", "logout");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		System.exit(0);
	}

	/**获取管理通知*/
	NotificationManager nm;
	String service = Context.NOTIFICATION_SERVICE;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**退出确认对话框*/
	protected void dialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_q));
			builder.setTitle(getString(R.string.title));
			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							backHome();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	Location myLocation; 
	CurrentUserDBHelper currentUserDBHelper;
	
	
}
