/*
 * Shows a feedback form and sends the user's text as an XMPP chat message over the shared
 * XMPPClient connection. The view is a header and the feed_back layout stacked in a vertical
 * LinearLayout. Optional extras "msn" and "mcid" switch it into a merchant mode: the message is
 * displayed, the title and hint change, and the sent body carries the merchant id and message.
 * Each body also carries the latitude and longitude, taken from GoogleMapUtil.location or fixed
 * fallback values, plus device model details. A second button opens the phone dialer with the
 * about-us number.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import org.jivesoftware.smack.XMPPConnection;

public class FeedBackActivity extends BaseActivity
{

    Context context;
    TextView feedbackText;
    Button submitBtn;
    private LayoutInflater listlayout;
    private LayoutInflater layoutinflate;
    Bundle extras;
    TextView testtitle;
    int currentVersion;
    String latitude;
    String longitude;
    private Location myLocation;
    Button method_phone_button;

    Location location = null;

    TextView dis_msg;

    Build bd = new Build();

    /**
     * Defaults to "" and is replaced by the "msn" extra when extras exist. A non-empty value
     * selects merchant mode, both for the display and for the body that gets sent.
     */
    String message = "";

    String mcid = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout myLayout = new LinearLayout(this);
        myLayout.setOrientation(LinearLayout.VERTICAL);
        layoutinflate = getLayoutInflater();
        listlayout = getLayoutInflater();

        // 加载标题栏和反馈页面布局
        View topHead = layoutinflate.inflate(R.layout.header, null);
        View list = listlayout.inflate(R.layout.feed_back, null);
        myLayout.addView(topHead);
        myLayout.addView(list);
        setContentView(myLayout);

        testtitle = (TextView) findViewById(R.id.title);
        testtitle.setText(R.string.feedback);

        // 取得隐式意图或调用者传参
        extras = getIntent().getExtras();

        // Read once here. A location fix that arrives after onCreate is not picked up.
        myLocation = GoogleMapUtil.location;
        if (myLocation != null)
        {
            latitude = String.valueOf(myLocation.getLatitude());
            longitude = String.valueOf(myLocation.getLongitude());
        }else
        {
            // Used when no location is available, so the coordinate fields in the body are never
            // null.
            latitude = Double.toString(22.546054);
            longitude = Double.toString(114.025974);
        }
        feedbackText = (TextView) findViewById(R.id.feedback_t);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(feedbackText.getWindowToken(), 0);
        submitBtn = (Button) findViewById(R.id.submit_b);

        dis_msg = (TextView) findViewById(R.id.dis_msg);
        method_phone_button = (Button) findViewById(R.id.method_phone_button);
        
        method_phone_button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + getString(R.string.abooutus_tel)));
                startActivity(intent);
            }
        });

        if (extras != null)
        {
            // Shows the message and applies the merchant-mode title and hint only when the
            // helper's result is non-null and non-empty.
            message = SystemUtil.isStrNull(extras.getString("msn"));
            mcid = extras.getString("mcid");
            if (message != null && !"".equals(message))
            {
                dis_msg.setVisibility(View.VISIBLE);
                dis_msg.setText(message);
                testtitle.setText(R.string.feedback1);
                feedbackText.setHint(getString(R.string.feedback_hint));
            }
        }


        submitBtn.setOnClickListener(new View.OnClickListener()
        {
            /*
             * 点击提交按钮的响应事件
             */
            public void onClick(View v)
            {
                // Accepts the text only when it is non-empty after trimming, as returned by
                // SystemUtil.isStrNull. Whitespace-only input falls through to the text_input
                // toast.
                if (feedbackText.getText() != null && !"".equals(SystemUtil.isStrNull(feedbackText.getText()))
                    && !"".equals(SystemUtil.isStrNull(feedbackText.getText()).trim()))
                {
                    org.jivesoftware.smack.packet.Message userMsg = new org.jivesoftware.smack.packet.Message();                
                    // Merchant mode adds the mcid and the message to the body. Both forms include
                    // the coordinates, the literal version "1.0", and Build.MODEL, DEVICE and
                    // PRODUCT.
                    if(!"".equals(message))
                    {
                        userMsg.setBody("[ " + getString(R.string.app_name) + " ] : 商家: [ mcid " + mcid + " ] " + message + " ] "
                            + getString(R.string.feedback1) + " : [" + SystemUtil.isStrNull(feedbackText.getText())
                            + "]  [ latitude: " + latitude + " longitude: " + longitude + " ] 版本: " + "1.0"
                            + "[ 型号: " + Build.MODEL + ":" + Build.DEVICE+ ":" + Build.PRODUCT+"]");
                    }else
                    {
                        userMsg.setBody("[ " + getString(R.string.app_name) + " ] : "
                            + getString(R.string.feedback) + " : [" + SystemUtil.isStrNull(feedbackText.getText())
                            + "]  [ latitude: " + latitude + " longitude: " + longitude + " ] 版本: " + "1.0"
                            + "[ 型号: " + Build.MODEL + ":" + Build.DEVICE+ ":" + Build.PRODUCT+"]");
                    } 
                    userMsg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                    // The sender is the current user name, read through a new CurrentUserDBHelper
                    // on each submit.
                    userMsg.setFrom(new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null,
                        DWConstants.SQLLite_VERSION).getCurrentUserName());
                    userMsg.setTo("feedback@chat.example");
                    try
                    {
                        // Any exception while sending, including a null shared connection, shows
                        // the send-failure toast. The input is cleared only after a successful send.
                        XMPPConnection conn = XMPPClient.connection;
                        conn.sendPacket(userMsg);

                    }
                    catch (Exception e)
                    {
                        Toast.makeText(FeedBackActivity.this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Reached only after sendPacket returns. The input is cleared, and the success
                    // toast differs between merchant mode and plain feedback.
                    feedbackText.setText("");
                        if(!"".equals(message))
                        {
                            Toast.makeText(FeedBackActivity.this, getString(R.string.feedback_succeed),Toast.LENGTH_LONG).show();
                        }else
                        {
                        Toast.makeText(FeedBackActivity.this, getString(R.string.submit_ok),Toast.LENGTH_LONG).show();
                        }                    
                }
                else
                {
                    Toast.makeText(FeedBackActivity.this, getString(R.string.text_input), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
