/*
 * Gallery-style adapter that creates one VipImageView per image URL in the constructor and returns
 * those same views from getView instead of inflating new ones. To bound memory, each getView call
 * recycles the bitmaps of the views four positions before and after the requested one, resets
 * their isClicks flags and loads the requested view. The remaining methods apply a size change or
 * a cache release to every view at once.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class VipImageAdapter extends BaseAdapter {
    private Context mContext;
    // 用于生成不同数量照片的Adapter
    private String[] mImageIds;
    VipImageView[] vipImageViews;
    /**
     * Per-position click flags; null when built with the first constructor, so every use checks
     * for null first.
     */
    Boolean[] isClicks;
    public boolean isReturn = false;
    String userName;

    public VipImageAdapter(Context c, String[] ImageIds, String userName, int w, int h) {
        mContext = c;
        this.mImageIds = ImageIds;
        vipImageViews = new VipImageView[mImageIds.length];
        this.userName = userName;
        // 初始化小图片的宽高
        initImage(userName, w, h);
    }
    
    public VipImageAdapter(Context c, String[] ImageIds, Boolean[] isClicks, String userName, int w, int h) {
        mContext = c;
        this.mImageIds = ImageIds;
        vipImageViews = new VipImageView[mImageIds.length];
        this.userName = userName;
        this.isClicks = isClicks;
        initImage(userName, w, h);
    }
    
    private void initImage(String userName, int w, int h){
    	for (int i = 0; i < vipImageViews.length; i++) {
            // 循环传入照片URL地址，生成图片View
            vipImageViews[i] = new VipImageView(mContext, mImageIds[i], userName, w, h);
        }
    }

    public int getCount() {
        if (mImageIds != null) {
            return mImageIds.length;
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example with 10 views: position 5 releases views 1 and 9 and loads view 5; position 3
        // skips the backward release because 3 - 4 is not above zero.
        if (position - 4 > 0 && position - 4 < vipImageViews.length) {
            vipImageViews[position - 4].cleanCache();
            if(isClicks != null)
        		isClicks[position - 4] = false;
        }
        if (position + 4 < vipImageViews.length) {
            vipImageViews[position + 4].cleanCache();
            if(isClicks != null)
        		isClicks[position + 4] = false;
        }
        // When the position is out of range or there are no views, the passed convertView comes
        // back unchanged.
        if (position < vipImageViews.length && vipImageViews.length != 0) {
        	vipImageViews[position].getImageFromUrl();
            convertView = vipImageViews[position];
        }
        return convertView;

    }

    /**
     * Halves the scale per step of distance: offset 0 gives 1.0, offset 2 gives 0.25.
     */
    public float getScale(boolean focused, int offset) {
        return Math.max(0, 1.0f / (float) Math.pow(2, Math
                .abs(offset)));
    }
    
    public void cleanCache(){
    	for (int i = 0; i < vipImageViews.length; i++) {
    		vipImageViews[i].cleanCache();
        }
    }
    
    public void toFullScreen(){
    	for (int i = 0; i < vipImageViews.length; i++) {
    		vipImageViews[i].setFullLayoutParams();
        }
    }
    
    public void toSmallScreen(){
    	for (int i = 0; i < vipImageViews.length; i++) {
    		vipImageViews[i].setSmallLayoutParams();
        }
    }
    
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
		if(observer != null)
			super.unregisterDataSetObserver(observer);
    }
}
