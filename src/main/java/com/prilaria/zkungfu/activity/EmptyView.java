/*
 * Centred text view in 16-size text, used as a list's placeholder message when it has no rows.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class EmptyView extends TextView{
	public EmptyView(Context context,String textMsg){
	    super(context);
	  
		setText(textMsg);
        setGravity(Gravity.CENTER);
        setTextSize(16);

	}
	

}
