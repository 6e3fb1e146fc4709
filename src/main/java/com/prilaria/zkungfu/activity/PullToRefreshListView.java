/*
 * Moves the header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING from
 * onTouchEvent, revealing it by shrinking its negative top padding as the finger pulls down from
 * the top of the list. Releasing past the header's height calls onRefreshListener. The header then
 * stays in REFRESHING, ignoring touches, until the caller calls onRefreshComplete. The footer
 * works on its own: a click calls onFootRefreshListener, and the caller ends that load with
 * onFootRefreshComplete to keep the footer or with noMoreData to remove it. hasFooter and
 * isFootRefreshing keep the footer from being added twice or triggered twice.
 */
package com.prilaria.zkungfu.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：头部视图固定在位置0（不可点击，数据行从1开始），底部“更多”视图加载下一页。
 * The header is hidden by a negative top padding and shown while pulling or refreshing.
 */
public class PullToRefreshListView extends ListView {

	/** 刷新回调，下拉刷新和底部加载共用 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 头部状态 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 2;

	private OnRefreshListener onRefreshListener;
	private OnRefreshListener onFootRefreshListener;

	private View headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int state = DONE;
	/** 本次触摸是否从列表顶部开始记录 */
	private boolean isRecorded = false;
	private int startY;

	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	/** 底部视图是否已加在列表上 */
	private boolean hasFooter = false;
	/**
	 * Set by a footer click and cleared only by onFootRefreshComplete or noMoreData; clicks that
	 * come in between are ignored.
	 */
	private boolean isFootRefreshing = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		// Measured once so the header can be pushed up by exactly its own height.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Not selectable, so a click on position 0 never reaches onListItemClick.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_more_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_more_progress);
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击“更多”加载下一页，加载中不重复触发
				if (!isFootRefreshing && onFootRefreshListener != null) {
					isFootRefreshing = true;
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(R.string.pull_to_refresh_refreshing_label);
					onFootRefreshListener.onRefresh();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnFootRefreshListener(OnRefreshListener onFootRefreshListener) {
		this.onFootRefreshListener = onFootRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pull tracking starts only when the first row is the header; further down the list, a
			// drag just scrolls.
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Also starts tracking in the middle of a gesture once scrolling reaches the top, so
			// the user can keep pulling without lifting the finger.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			// While REFRESHING, moves change nothing, so the header stays fully open.
			if (isRecorded && state != REFRESHING) {
				// Example with headerHeight 80: startY 100 and y 300 give pulled 100, which means
				// RELEASE_TO_REFRESH and padding 20; back at y 240, pulled is 70, which means
				// PULL_TO_REFRESH and padding -10.
				int pulled = (y - startY) / RATIO;
				if (state == DONE && pulled > 0) {
					setHeaderState(PULL_TO_REFRESH);
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Moving back to or above the starting point collapses the header and leaves
					// the gesture in DONE.
					if (pulled <= 0) {
						setHeaderState(DONE);
					} else {
						// 拉过头部高度后松手即刷新
						setHeaderState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headerView.setPadding(0, pulled - headerHeight, 0, 0);
						// Keeps the list on the header while its padding grows, instead of letting
						// the list scroll away from it.
						setSelection(0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header height refreshes; REFRESHING is set before the
			// listener runs, so the listener may finish at once with onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				prepareForRefresh();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setHeaderState(DONE);
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * PULL_TO_REFRESH and RELEASE_TO_REFRESH change only the text; onTouchEvent sets their
	 * padding.
	 */
	private void setHeaderState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			headerView.setPadding(0, -headerHeight, 0, 0);
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case PULL_TO_REFRESH:
			headerText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			headerText.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	/** 显示头部的刷新中状态 */
	public void prepareForRefresh() {
		setHeaderState(REFRESHING);
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		setHeaderState(DONE);
	}

	/** 还有数据：底部显示“更多” */
	public void onFootRefreshComplete() {
		addFooterView();
		isFootRefreshing = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.pull_to_refresh_more_label);
	}

	/** 没有更多数据：去掉底部视图 */
	public void noMoreData() {
		isFootRefreshing = false;
		if (hasFooter) {
			removeFooterView(footerView);
			hasFooter = false;
		}
	}

	/** 加上底部“更多”视图（已加上时不重复） */
	public void addFooterView() {
		if (!hasFooter) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.pull_to_refresh_more_label);
			// Resolves to ListView's three-argument addFooterView, not this class's overload; the
			// footer is not selectable, so taps go to footerView's own click listener.
			addFooterView(footerView, null, false);
			hasFooter = true;
		}
	}
}
