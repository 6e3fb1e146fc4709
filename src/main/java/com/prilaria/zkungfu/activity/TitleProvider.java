package com.prilaria.zkungfu.activity;

/**
 * Lets a caller ask for the title text of the item at a given position.
 */
public interface TitleProvider {
	/** 
     * 返回指定位置的标题文字
     * @param position 需要返回标题的位置
     * @return 返回标题文字
     */
	public String getTitle(int position);
}
