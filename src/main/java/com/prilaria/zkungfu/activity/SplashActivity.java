/*
 * Shows a full-screen splash, then after two seconds starts a background initialisation thread
 * that decides where the app goes next. If a user name and password are stored, it opens the main
 * tab screen. If there is no stored account and no network, it shows an error dialog that leads to
 * the login screen. Otherwise RegisterThread registers an account keyed by the device id.
 * InitThread posts a 30-second timeout on its own looper, and the dialogs, handler and progress
 * dialog are fields shared between those threads and the UI thread.
 */
package com.prilaria.zkungfu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.prilaria.zkungfu.activity.db.helper.SystemDBhelper;
import com.prilaria.zkungfu.activity.handler.RegisterHandler;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.UserCityUtil;
import com.prilaria.zkungfu.xmpp.SignUpXMPPClient;
import com.prilaria.zkungfu.xmpp.XMPPClient;

/**
 * 应用启动界面
 */

public class SplashActivity extends BaseActivity {

    /**
     * Set in onCreate; InitThread and StopHandler check it for null before they show dialogs.
     */
    Context context;
    /**
     * Created in onCreate and started by Splashhandler; onActivityResult replaces it with a fresh
     * thread, because a Thread object can be started only once.
     */
    InitThread initThread = null;
    /**
     * Replaced by dialog(). The button listeners dismiss whichever instance the field holds when
     * they are clicked, while RegisterThread passes the current instance to RegisterHandler.
     */
    ProgressDialog mProgressDialog;
    SystemDBhelper systemDBHelper;

    /**
     * Device id, read by InitThread and again by RegisterThread; it serves as both account name
     * and password for registration.
     */
    String userNumber;
    RegisterThread registerThread = null;
    /**
     * Created during field initialisation on the UI thread, so messages sent from the worker
     * threads are handled there. Both codes show the network error dialog with type 0, whose
     * confirm button leads to login: 0 comes from a failed thread start, 1 from InitThread finding
     * no network.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                //出现错误
                    dialog(getString(R.string.internet_error_net), 0);
                    break;

                case 1:
                    dialog(getString(R.string.internet_error_net), 0);

                    break;
            }
        }
    };

    /**
     * The title and fullscreen flags are set before super.onCreate and setContentView, because
     * window features must be requested before any content is added.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        context = this;

        initThread = new InitThread();

        // Opens the system database whose "login" entry InitThread reads to choose the extras for
        // the main screen.
        systemDBHelper = new SystemDBhelper(getApplicationContext(), "SystemDBhelper", null, DWConstants.SQLLite_VERSION);
        setContentView(R.layout.splash);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Places the loading spinner at the bottom centre of the window; this method does not show
        // it.
        WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
        lp.height = 16;
        lp.x = 17;
        lp.y = 80;
        mProgressDialog.onWindowAttributesChanged(lp);
        mProgressDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        //启动页2秒后开始初始化
        Handler x = new Handler();
        // After the two-second delay, Splashhandler starts InitThread from the main thread.
        x.postDelayed(new Splashhandler(), 2000);
    }

    /**
     * Starts a new city lookup thread every time the activity becomes visible, not only on first
     * creation.
     */
    protected void onStart() {
        super.onStart();
        CityThread cityThread = new CityThread();
        cityThread.start();
    }

    /**
     * Replaces the field with a non-cancelable, indeterminate spinner and shows it, so later
     * dismiss calls act on this new dialog.
     */
    public void dialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.londview));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        //弹出框显示
        mProgressDialog.show();
    }

    public void finish() {
        super.finish();
    }

    /**
     * Request code 0 with RESULT_OK reruns initialisation with a new InitThread, because the first
     * one has already been started.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == RESULT_OK) {
            initThread = new InitThread();
            initThread.start();
        }
    }

    /**
     * getRepeatCount() == 0 limits the exit prompt to the first event of a held back key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialogExit(getString(R.string.exit_q));
        }
        return false; //返回true则系统不会处理这个事件 false 会处理
    }

    /**
     * type picks which button opens the login screen. With 0 the confirm button does it; with 1
     * the cancel button does it and also disconnects XMPPClient. The isFinishing check skips
     * building a dialog for an activity that is already closing, and any exception while showing
     * is only printed.
     */
    protected void dialog(String msg, final int type) {
        try {
            if (!this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg);
                builder.setTitle(getString(R.string.title));
                builder.setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                if (type == 0) {
                                    //跳转到登陆界面
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("Form", "splash");
                                    intent.setClass(SplashActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    SplashActivity.this.finish();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                if (type == 1) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("Form", "splash");
                                    intent.setClass(SplashActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    XMPPClient.disconnect();
                                    SplashActivity.this.finish();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm dismisses both dialogs and calls the inherited backHome; cancel only closes them.
     */
    protected void dialogExit(String msg) {
        try {
            if (!this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg);
                builder.setTitle(getString(R.string.title));
                builder.setPositiveButton(getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                dialog.dismiss();
                                backHome();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after the splash delay. Starting a thread that was already started
     * throws, and that exception becomes message 0 and the network error dialog.
     */
    class Splashhandler implements Runnable {
        public void run() {
            try {
                initThread.start();
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public class InitThread extends Thread {
        public void run() {
            // Gives this worker thread a looper so the timeout Handler below can be created on it;
            // Looper.loop at the end keeps the thread alive to run that timeout.
            Looper.prepare();
            int waitTime = 30000;
            // currentUserDBHelper comes from the base activity; both the stored name and the
            // stored password must be non-null for the direct jump to the main screen.
            if (currentUserDBHelper.getCurrentUserName() != null
                    && (currentUserDBHelper.getCurrentUserPwd() != null)) {
                // the city chosen before, as a login reads it
                CityUtil.selectCityValue(SplashActivity.this);
                // A true "login" entry adds isFirst=false to the intent; otherwise the same screen
                // opens without that extra.
                if (systemDBHelper.getName("login")) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("isFirst", false);
                    intent1.setClass(SplashActivity.this, MainPageTabActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MainPageTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                SplashActivity.this.finish();
            } else if (context != null && !SystemUtil.isHaveNet(context)) {
                handler.sendEmptyMessage(1);
                return;
            } else {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                userNumber = tm.getDeviceId();
                registerThread = new RegisterThread();
                registerThread.start();
            }
            // Reached on both the stored-account path and the registration path, so the 30-second
            // StopHandler is posted even after finish() was called; dialog() then skips it because
            // isFinishing is true.
            Handler x = new Handler();
            x.postDelayed(new StopHandler(), waitTime);
            Looper.loop();
        }
    }

    /**
     * Runs on InitThread's looper after 30 seconds and shows type 1: cancel opens login and
     * disconnects XMPP, and confirm only closes the dialogs.
     */
    class StopHandler implements Runnable { //用户如果30秒没有登陆成功
        public void run() {
            if (context != null) {
                dialog(getString(R.string.internet_time_error_1), 1);
            }
        }
    }

    /**
     * Registers with the device id as user name and password, passing the anonymity string
     * resource as the second argument. A false result from registerHandle opens the login screen,
     * while a true result leaves the next step to the RegisterHandler callback. A null or empty
     * device id skips registration entirely.
     */
    public class RegisterThread extends Thread {
        public void run() {
            // Prepares a looper so objects created on this thread that need one can post to it;
            // Looper.loop then keeps the thread alive.
            Looper.prepare();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            userNumber = tm.getDeviceId();
            if (userNumber != null && !"".equals(userNumber)) {
                try {
                    XMPPCallbackInterface callback = new RegisterHandler(context, mProgressDialog, null, null, 0, userNumber, userNumber);
                    SignUpXMPPClient signClient = new SignUpXMPPClient(userNumber, getString(R.string.anonymity), userNumber, 0, callback);
                    boolean bol = signClient.registerHandle();
                    if (!bol) {
                        Intent intent = new Intent();
                        intent.putExtra("Form", "splash");
                        intent.setClass(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Looper.loop();
        }
    }


    /**
     * 获取用户当前城市
     */
    class CityThread extends Thread {
        /**
         * Uses the context set in onCreate; onStart always follows onCreate, so the field is set
         * by the time this thread starts.
         */
        public void run() {
            UserCityUtil.getUserCity(context);
        }
    }
}
