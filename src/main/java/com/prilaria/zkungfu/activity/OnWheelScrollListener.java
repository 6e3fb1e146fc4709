package com.prilaria.zkungfu.activity;

/**
 * 监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始
	 */
    public void onScrollingStarted(WheelView wheel);
    
    /**
	 * 滚动结束
	 */
    public void onScrollingFinished(WheelView wheel);

}
