/*
 * Turns an XMPP reply into a message handled on the looper of the thread that created this
 * handler. The message carries a boolean "data" that is true when the packet has no error;
 * handleMessage reads the flag but does not act on it.
 */
package com.prilaria.zkungfu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class StatisticsHandler extends Handler implements XMPPCallbackInterface{

    public StatisticsHandler(){
    }
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
        Bundle bundle = msg.getData();
        bundle.getBoolean("data");
	}

    public void xmppCallback(Packet packet) {
        Message msg = new Message();
        Bundle data = new Bundle();
        XMPPError error = packet.getError();
        if(error == null){
            data.putBoolean("data", true);
        }else{
            data.putBoolean("data", false);
        }
        msg.setData(data);
        this.sendMessage(msg);
    }
}
