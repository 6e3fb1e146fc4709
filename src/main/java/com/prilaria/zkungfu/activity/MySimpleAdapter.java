/*
 * Passes the data list, the row layout and the from/to key-to-view mapping unchanged to
 * SimpleAdapter, so rows bind exactly as SimpleAdapter binds them.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器的基类：按 from/to 把每行的数据绑定到视图上，图片交给子类的 setViewImage 加载。
 */
public class MySimpleAdapter extends SimpleAdapter {

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
