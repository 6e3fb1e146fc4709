/*
 * Supplies a gallery with one image view per URL while keeping only a sliding window of three live
 * views: left, center and right of the last requested position. Each getView call compares the
 * requested position with LastPostion and shifts the window one step forward or back. It then
 * reloads the new center if its bitmap is gone and prefetches the neighbour on the side of travel.
 * The view that falls off the far side has its bitmap recycled and waits in iMageView_temp, so the
 * next neighbour can reuse it with a new URL; cleanCache releases all four slots.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 显示图片的适配器
 * 
 * */
public class MagazineImageAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mImageIds;
	public String userName;
	private MagazineImageView iMageView_Center = null;
	private MagazineImageView iMageView_Left = null;
	private MagazineImageView iMageView_Right = null;
	private MagazineImageView iMageView_temp = null;
	private int width,high;
	int defult_img =R.drawable.magazine_default;
	/**
	 * Position of the previous getView call; the sign of LastPostion minus position picks the
	 * forward, backward or same-position branch below.
	 */
	private int LastPostion = 0;
	public boolean isReturn=false;
	Boolean[] isClicks;
	
	public MagazineImageAdapter(Context c, String[] ImageIds, String userName,
			int w, int h) {
		mContext = c;
		mImageIds = ImageIds;
		this.userName = userName;
		this.width = w;
		this.high = h;
		initImage(userName, w, h);
	}
	
	public MagazineImageAdapter(Context c, String[] ImageIds,  Boolean[] isClicks,String userName,
			int w, int h,  int defult_img) {
		mContext = c;
		mImageIds = ImageIds;
		this.userName = userName;
		this.isClicks = isClicks; 
		this.width = w;
		this.high = h;
		initImage(userName, w, h);
		
		this.defult_img=defult_img;
	}

	private void initImage(String userName, int w, int h) {
	}

	public int getCount() {
		if (mImageIds == null) {
			return 0;
		} else {
			return mImageIds.length;
		}
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A jump of more than one, e.g. from 2 to 7, empties the window and sets LastPostion to
		// the new position, so the same-position branch rebuilds center and right from scratch.
		if (Math.abs(LastPostion - position) > 1) {
			// 跳转超过一个位置时，相邻缓存不再对应，重新建立
			iMageView_Left = null;
			iMageView_Center = null;
			iMageView_Right = null;
			LastPostion = position;
		}
		if ((LastPostion - position) < 0) {
			LastPostion = position;
			
		
			// Forward step: going from 3 to 4, position-2 is 2, so the old left (index 2) is
			// recycled into temp and later reused as the new right for index 5; at positions up to
			// 2 nothing is recycled.
			if ((position - 2) > 0 && (iMageView_Left != null)) {
				iMageView_Left.cleanCache();
			
				iMageView_temp = iMageView_Left;
			}
			iMageView_Left = iMageView_Center;		
			if (iMageView_Right != null) {
				iMageView_Center = iMageView_Right;
						
				// A center taken over from the right slot keeps its loaded bitmap and is only
				// reloaded if it has none.
				if (iMageView_Center.default_bmp == null
						|| iMageView_Center.default_bmp.isRecycled()) {
					iMageView_Center.getImageFromUrl();
					
				}

			} else {
				iMageView_Center = new MagazineImageView(mContext,
						mImageIds[position], userName, width, high,defult_img);
				iMageView_Center.getImageFromUrl();

			}
			// No right neighbour is prefetched past the last index.
			if ((position + 1) < mImageIds.length) {
				if (iMageView_temp == null) {// 没有可复用对象时直接创建右侧对象
					iMageView_Right = new MagazineImageView(mContext,
							mImageIds[position + 1], userName, width, high,defult_img);
				} else {// 复用回收的对象作为右侧对象，并重新设置Url
					iMageView_Right = iMageView_temp;
					iMageView_temp = null;
					iMageView_Right.setUrl(mImageIds[position + 1]);
				}

				iMageView_Right.getImageFromUrl();

			}
		} else if ((LastPostion - position) > 0) {
			// 向左划，即取前面的缓存
			LastPostion = position;
			
			// Backward step mirrors the forward one: the old right is recycled only while
			// position+2 is still inside the array, and it is reused below as the new left for
			// position-1.
			if (((position + 2) < mImageIds.length) && (iMageView_Right !=null)) {
				// 回收最右侧的对象
				iMageView_Right.cleanCache();
				iMageView_temp = iMageView_Right;
			}

			iMageView_Right = iMageView_Center;
			
			if (iMageView_Left != null) {
				iMageView_Center = iMageView_Left;
				if (iMageView_Center.default_bmp == null
						|| iMageView_Center.default_bmp.isRecycled()) {
					
					iMageView_Center.getImageFromUrl();
				}

			} else {
				iMageView_Center = new MagazineImageView(mContext,
						mImageIds[position], userName, width, high,defult_img);
				iMageView_Center.getImageFromUrl();
				

			}

			// At position 0 there is no left neighbour, so the slot keeps the view shifted in
			// above.
			if ((position - 1) >= 0) {
				if (iMageView_temp == null) {
					iMageView_Left = new MagazineImageView(mContext,
							mImageIds[position - 1], userName, width, high,defult_img);
				} else {
					iMageView_Left = iMageView_temp;
					iMageView_temp = null;
					
					iMageView_Left.setUrl(mImageIds[position - 1]);

				}
				iMageView_Left.getImageFromUrl();
				

			}
		} else {
			LastPostion = position;
			
			// Same position again, or after a jump: an existing center is returned as is without
			// reloading; otherwise center and, if missing, right are built.
			if (iMageView_Center != null) {
				return iMageView_Center;
			} else {
				iMageView_Center = new MagazineImageView(mContext,
						mImageIds[position], userName, width, high,defult_img);
				iMageView_Center.getImageFromUrl();


				if (iMageView_Right == null && (position + 1) < mImageIds.length) {
					if (iMageView_temp == null) {
						iMageView_Right = new MagazineImageView(mContext,
								mImageIds[position + 1], userName, width, high,defult_img);
					} else {
						iMageView_Right = iMageView_temp;
						iMageView_Right.setUrl(mImageIds[position + 1]);
					}
					
					iMageView_Right.getImageFromUrl();
					

				}

			}

		}
		

	
		return iMageView_Center;
	}

	public float getScale(boolean focused, int offset) {
		// Halves per step of distance: offset 0 gives 1.0, offset 1 gives 0.5, offset -2 gives
		// 0.25; focused is not used.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	/**
	 * Recycles every held bitmap and empties all slots, so the next getView starts a new window.
	 */
	public void cleanCache() {
		if (iMageView_Left != null) {
			iMageView_Left.cleanCache();
			iMageView_Left = null;
		}
		if (iMageView_Center != null) {
			iMageView_Center.cleanCache();
			iMageView_Center = null;
		}
		if (iMageView_Right != null) {
			iMageView_Right.cleanCache();
			iMageView_Right = null;
		}
		if (iMageView_temp != null) {
			iMageView_temp.cleanCache();
			iMageView_temp = null;
		}
	}

	/**
	 * 注销数据监听
	 */

	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is skipped instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}

	}

}
