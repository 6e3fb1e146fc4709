/*
 * A sliding carousel view for promotion entries. It inflates a layout with two slots, each with an
 * image and a description, and shows one list entry at a time. setPromotionList stores the
 * entries, puts the first one in slot 0 and shows or hides the side arrows. Later calls to
 * showPromotion, from a swipe or the runnable, fill the hidden slot with the entry at promotionID
 * and slide it in while the visible slot slides out. promotionID is kept one past the entry on
 * screen, wrapped by the list size, and insdect names the visible slot. Images load off the UI
 * thread and replace a default drawable once scaled.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaria.zkungfu.util.PicUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PromotionShow extends LinearLayout {
	/**
	 * Each entry is read by the keys "imagesrc" (a URL string) and "description", whose toString
	 * is shown. Null entries are skipped when showing.
	 */
	@SuppressWarnings("rawtypes")
	ArrayList<WeakHashMap<String, Object>> promotionMapList = null;
	LinearLayout promotionlayout;
	/**
	 * The two slots swap on each transition: index insdect is on screen, and the other is filled
	 * and slid in next. promotionimage and promotiondsec use the same indices.
	 */
	LinearLayout[] promotionlayouts=new LinearLayout[2];
	
	ImageView[] promotionimage=new ImageView[2];
	TextView promotionname;
	TextView[] promotiondsec=new TextView[2];
	ImageView imgleftcross;
	ImageView imgrightcross;
	
	/**
	 * Index (0 or 1) of the slot now shown. It is flipped with (insdect+1)%2 in
	 * showPromotionDesc(int).
	 */
	int insdect=0;
	int promotionSize = 0;
	/**
	 * Index of the next entry to show, wrapped with % promotionSize. It advances only when there
	 * are at least two entries.
	 */
	int promotionID = 0;
	RelativeLayout relativelayout;

	Bitmap protBmp = null;
	Bitmap promotionBmp = null;
	/**
	 * Target width in pixels for loaded images; the height is scaled to keep the aspect ratio. Set
	 * it with setimgWidth before images load.
	 */
	int imgwidth=320;

	Context context;
	
	/**
	 * Touch X at ACTION_DOWN and at ACTION_UP; their difference decides the swipe direction.
	 */
	float beginpox=-200f;
	float endpox=0f;
	/**
	 * Direction of the next slide. A rightward swipe sets it false, and showPromotionDesc(int)
	 * sets it back to true after one use.
	 */
	boolean isRight=true;
	boolean isdown=false;
	
	/**
	 * Static, so the log counter in the runnable is shared by every instance.
	 */
	static int i=0;
	// 控制优惠显示线程
	Handler handler = new Handler();
	/**
	 * Advances the carousel one step when there are at least two entries. It runs only when posted
	 * to handler, and stopPromotion removes pending posts. It reads promotionMapList directly, so
	 * a list must be set.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (promotionMapList.size() > 1) {
				showPromotion();
			}
			Log.d("handle", String.valueOf(i++));
		}
	};
	/**
	 * Swipe detection, active only with two or more entries. Returning true on ACTION_DOWN keeps
	 * the gesture coming to this listener so ACTION_UP arrives. isdown stops a second DOWN from
	 * overwriting the start point.
	 */
	OnTouchListener onTouchListener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if(promotionSize>1){
			if(arg1.getAction()==MotionEvent.ACTION_UP){
				if(isdown){
					endpox=arg1.getX();
					// Finger moved more than 5 px right: step back. promotionID is one past the
					// shown entry, so it goes back two, and adding promotionSize keeps the modulo
					// non-negative. Example: with 4 entries and entry 1 shown, promotionID is 2;
					// (2+4-2)%4 = 0, so entry 0 is shown and promotionID becomes 1.
					if(beginpox-endpox<-5){
						isdown=false;
						isRight=false;
						promotionID=(promotionID+promotionSize-2)%promotionSize;
						showPromotion();
						return true;
					}else if(beginpox-endpox>5){
						isdown=false;
						isRight=true;
						showPromotion();
						return true;
					}else{
						isdown=false;
						return true;
					}
				}
				return true;
			}else if(arg1.getAction()==MotionEvent.ACTION_DOWN){
				if(!isdown){
					isdown=true;
					beginpox=arg1.getX();
				}
				return true;
			}
			return false;
		}
		return false;
		}
	};
	/**
	 * Only the two-argument constructor inflates the layout and calls init; with this one the view
	 * fields stay null.
	 */
	public PromotionShow(Context context) {
		super(context);
	}
	public PromotionShow(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		// Inflates into this view (attach true), so findViewById in init finds the child views.
		// context is kept for the image cache path.
		LayoutInflater.from(context).inflate(R.layout.promotion_show, this,true);
		this.context=context;
		init();
	}
	/**
	 * Looks up both slots and their views, hides the whole block until a list arrives, and
	 * attaches the swipe listener to the outer layout.
	 */
	void init(){
		promotionlayout = (LinearLayout) findViewById(R.id.promotion_show_layout);
		relativelayout=(RelativeLayout) findViewById(R.id.promotionshowrelation);
		imgleftcross = (ImageView) findViewById(R.id.crossleft);
		imgrightcross = (ImageView) findViewById(R.id.crossright);
		promotionlayouts[0] = (LinearLayout) findViewById(R.id.promotion_shows_pre);
		promotionlayouts[1] = (LinearLayout) findViewById(R.id.promotion_shows);
		promotionname=(TextView) findViewById(R.id.promotion_show_name);
		promotionimage[0] = (ImageView) findViewById(R.id.promotion_show_image_pre);
		promotiondsec[0] = (TextView) findViewById(R.id.promotion_show_dsec_pre);
		promotionimage[1] = (ImageView) findViewById(R.id.promotion_show_image);
		promotiondsec[1] = (TextView) findViewById(R.id.promotion_show_dsec);
		
		setPromotionvisibla(View.GONE);
		promotionlayout.setOnTouchListener(onTouchListener);
	}

	/**
	 * Replaces the list and restarts from the first entry. With one entry the arrows are hidden
	 * and nothing advances. With two or more, the first entry goes into slot 0 and promotionID
	 * moves to 1. Returns the entry count, or 0 for null or empty, which also hides the view.
	 */
	public int setPromotionList(ArrayList<WeakHashMap<String, Object>> promotionMapList) {
		this.promotionMapList = promotionMapList;
		promotionID = 0;

		if (promotionMapList != null && promotionMapList.size() > 0) {
			promotionSize = promotionMapList.size();
			setPromotionvisibla(View.VISIBLE);
			if (promotionSize == 1) {
				imgleftcross.setVisibility(View.GONE);
				imgrightcross.setVisibility(View.GONE);
				showPromotionDesc();
			} else {
				showPromotionDesc();
				imgleftcross.setVisibility(View.VISIBLE);
				imgrightcross.setVisibility(View.VISIBLE);
			}
			return promotionMapList.size();
		} else {
			imgleftcross.setVisibility(View.GONE);
			imgrightcross.setVisibility(View.GONE);
			setPromotionvisibla(View.GONE);
			return 0;
		}
	}

	public void setPromotionvisibla(int isvisitiontrue) {
		promotionlayout.setVisibility(isvisitiontrue);
	}
	/**
	 * Shows the entry at promotionID with a slide, then advances promotionID with wrap-around.
	 * Example: with 3 entries and promotionID 2, entry 2 is shown and promotionID becomes 0.
	 */
	public void showPromotion(){
		if (promotionSize > 0&&promotionID<promotionSize) {
			showPromotionDesc(promotionID);
			if (promotionSize > 1) {
				promotionID++;
				promotionID = promotionID % promotionSize;
			}
		}
	}
	/**
	 * Puts entry 0 into slot 0 with no animation and starts its image load, showing the default
	 * drawable until the bitmap arrives. It writes slot 0 whatever insdect holds.
	 */
	public void showPromotionDesc() {
		if (promotionMapList == null||promotionMapList.size()==0)
		{
			setPromotionvisibla(View.GONE);
			return;
		} 
		@SuppressWarnings("rawtypes")
		WeakHashMap promotionMap = promotionMapList.get(0);
		if (promotionMap != null) {
			new PromotionDiscountImgTask(this.getContext(),0)
					.execute(promotionMap.get("imagesrc"));
			promotionimage[0].setImageResource(R.drawable.promotiondefault);
			promotiondsec[0].setText(promotionMap.get("description").toString());
			if (promotionSize > 1) {
				promotionID++;
				promotionID = promotionID % promotionSize;
			}
		}
	}

	/**
	 * Loads the entry at position into the hidden slot, then slides both slots by their current
	 * width over 500 ms. The visible slot leaves and the hidden one enters from the opposite side.
	 * Positions past the list end are ignored.
	 */
	public void showPromotionDesc(int position) {
		if (promotionMapList == null||position>=promotionMapList.size())
		{
			return;
		} 
		@SuppressWarnings("rawtypes")
		WeakHashMap promotionMap = promotionMapList.get(position);
		// insdectnow holds the outgoing slot for the listeners, because insdect is flipped before
		// the animations finish.
		int insdectnext=(insdect+1)%2;
		int insdectnow=insdect;
		
		if (promotionMap != null) {
			new PromotionDiscountImgTask(this.getContext(),insdectnext)
					.execute(promotionMap.get("imagesrc"));
			promotionimage[insdectnext].setImageResource(R.drawable.promotiondefault);
			promotiondsec[insdectnext].setText(promotionMap.get("description").toString());
			TranslateAnimation translateAnim,translateAnim1;
			// isRight true: the outgoing slot moves from 0 to -width and the incoming one from
			// +width to 0. Example: with width 300, out to -300 and in from 300.
			if(isRight){
				translateAnim=new TranslateAnimation(0, -promotionlayouts[insdect].getWidth(), 0, 0);
				translateAnim1=new TranslateAnimation(promotionlayouts[insdectnext].getWidth(), 0, 0, 0);
			}else{
				// A back swipe applies once; later transitions go forward again.
				isRight=true;
				translateAnim=new TranslateAnimation(0, promotionlayouts[insdect].getWidth(), 0, 0);
				translateAnim1=new TranslateAnimation(-promotionlayouts[insdectnext].getWidth(), 0, 0, 0);
			}
			translateAnim.setDuration(500);
			translateAnim.setStartOffset(0);
			// setFillAfter keeps each slot at its end position after the animation.
			translateAnim.setFillAfter(true);
			translateAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					promotionlayouts[insdectnow].setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			translateAnim1.setDuration(500);
			translateAnim1.setStartOffset(0);
			translateAnim1.setFillAfter(true);
			translateAnim1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					promotionlayouts[insdectnext].setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				// When the incoming slide ends, the outgoing slot is hidden so only the new entry
				// stays on screen.
				@Override
				public void onAnimationEnd(Animation animation) {
					promotionlayouts[insdectnow].setVisibility(View.GONE);
					promotionlayouts[insdectnext].setVisibility(View.VISIBLE);
					
				}
			});
			promotionlayouts[insdect].startAnimation(translateAnim);
			promotionlayouts[insdectnext].startAnimation(translateAnim1);
			// Flipped right after the animations start, so a new transition during the 500 ms uses
			// the slot just brought in as the outgoing one.
			insdect=insdectnext;
		}
	}

	/**
	 * Loads one promotion image for slot index typelayout. It fetches the image by URL through
	 * PicUtil off the UI thread, with ".dwcache/" as the cache folder, then scales it to imgwidth
	 * on the UI thread.
	 */
	private class PromotionDiscountImgTask extends AsyncTask<Object, Object, Bitmap> {
		int typelayout;
		public PromotionDiscountImgTask(Context context,int tipe) {
			typelayout=tipe;
		}
		@Override
		protected Bitmap doInBackground(Object... params) {
			// The single parameter must be the URL string from the entry's "imagesrc"; any other
			// type throws ClassCastException.
			String url = (String) params[0];
			String cacheDir = PicUtil.makeDirs(context, ".dwcache" + "/").getAbsolutePath();
			protBmp = PicUtil.loadImageUrl(cacheDir, url);
			return protBmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null or recycled result leaves the default drawable showing.
			if (result != null && !result.isRecycled()) {
				// The scale is based on width and keeps the aspect ratio. Example: a 640x200
				// bitmap with imgwidth 320 gives scale 0.5 and height 100.
				double scale = (double) imgwidth / result.getWidth();
				int height = (int) (result.getHeight() * scale);
				promotionBmp = PicUtil.resizeImage(result, imgwidth, height);
				promotionimage[typelayout].setImageBitmap(promotionBmp);
			}
		}
	}
	public void setimgWidth(int width){
		 this.imgwidth=width;
	}
	/**
	 * Cancels pending runnable posts and drops the list, so setPromotionList is needed again
	 * before the view can advance.
	 */
	public void stopPromotion() {
		handler.removeCallbacks(runnable);
		ReleaseBitmap();
	}

	/**
	 * Clears every non-null entry map, drops the list reference, then requests garbage collection.
	 */
	public void ReleaseBitmap() {
		if (promotionMapList == null)
			return;
		for (int i = 0; i < promotionMapList.size(); i++) {
			if (promotionMapList.get(i) == null)
				continue;
			promotionMapList.get(i).clear();
		}
		promotionMapList = null;
		System.gc();
	}
}
