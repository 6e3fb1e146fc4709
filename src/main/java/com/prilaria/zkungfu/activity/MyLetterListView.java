/*
 * Draws 27 index letters in equal horizontal slices of the view's height and turns a touch's y
 * position into one of them. dispatchTouchEvent updates the shared fields choose and
 * showBackground and calls invalidate. onDraw reads those fields to shade the strip and highlight
 * the chosen letter. The listener hears about a letter only when the finger enters a new slice.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母条：竖排 # 和 A-Z，按住或滑过某个字母时通知监听者。
 */
public class MyLetterListView extends View {

	/** 手指所在字母改变时回调 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	/** "#" holds names that do not start with a letter, as the phone book sorts them. */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前按住的字母，-1为没有 */
	private int choose = -1;
	private boolean showBackground = false;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBackground) {
			// A grey strip shows the bar is being touched.
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < LETTERS.length; i++) {
			// The one Paint is shared by every letter, so it is reset each time; otherwise the
			// bold typeface and colour of the chosen letter would carry over to the letters drawn
			// after it.
			paint.reset();
			paint.setAntiAlias(true);
			// 12 scaled by density gives 24 pixels on a screen with density 2.
			paint.setTextSize(12 * density);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399FF"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
			}
			float x = width / 2.0f - paint.measureText(LETTERS[i]) / 2.0f;
			// Baseline a little below the middle of the letter's slice.
			float y = singleHeight * i + (singleHeight + paint.getTextSize() * 0.7f) / 2.0f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Rows are equal slices of the height, so y / height picks the letter.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBackground = true;
			// Indexes outside 0 to 26 come from a finger dragged above or below the view and are
			// ignored; a repeat of the current index sends nothing.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBackground = false;
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
