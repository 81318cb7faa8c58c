/*
 * Adds a pull-to-refresh header to a ListView; the header sits first in the list, hidden by a
 * negative top padding equal to its measured height. Touch events record a start point once the
 * first visible item is 0. Each move turns half the finger travel into how far the header shows
 * and into one of the four states. Releasing in RELEASE_TO_REFRESH enters REFRESHING and calls the
 * listener, and onRefreshComplete returns to DONE. firstItemIndex comes only from onScroll, so
 * this view must keep receiving scroll callbacks.
 */
package com.symerix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerix.R;

/**
 * 下拉刷新ListView: position 0 is a header (pull_to_refresh_head) hidden above the list. Pulling
 * the top of the list down shows it; pulled past its height and released, it turns to refreshing
 * and the OnRefreshListener is called. The screen ends the refresh with onRefreshComplete.
 * Screens that set their own OnScrollListener forward onScroll and onScrollStateChanged here.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 头部状态
	public static final int PULL_TO_REFRESH = 0; // 下拉中，未到刷新高度
	public static final int RELEASE_TO_REFRESH = 1; // 已到刷新高度，松开即刷新
	public static final int REFRESHING = 2; // 刷新中
	public static final int DONE = 3; // 完成，头部隐藏

	// 手指移动距离与头部下拉距离之比
	private static final int RATIO = 2;

	/**
	 * The field is public, so anyone who sets it must call changeHeaderViewByState for the header
	 * to match.
	 */
	public int state = DONE;

	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	/**
	 * The header's full height in pixels, from measureHeadView; the hiding padding is its
	 * negative.
	 */
	private int headHeight;

	// 第一个可见项
	private int firstItemIndex;
	// 本次触摸是否在记录下拉
	private boolean isRecorded;
	private int startY;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_head, this, false);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.listview_head_loading);

		// 用负的上边距把头部藏起来
		measureHeadView();
		// A top padding of -headHeight moves the whole header above the list's top edge.
		headView.setPadding(0, -headHeight, 0, 0);

		// false makes the header unselectable, but it still takes adapter position 0, so item
		// positions reported by the list are shifted by one.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the pull is followed by the touch events; onScroll keeps the first visible item
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that begins while the top item is visible starts recording here; otherwise
			// recording may begin during a later move, once the list reaches the top.
			if (firstItemIndex == 0 && !isRecorded) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// 列表滚到顶部时才开始记录
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = tempY;
			}
			// While refreshing, moves are ignored and the header stays fully shown.
			if (isRecorded && state != REFRESHING) {
				// Half the finger travel, in integer division. With headHeight 60, a move of 150
				// pixels gives pull 75, RELEASE_TO_REFRESH and a top padding of 15. A move of 80
				// gives 40, PULL_TO_REFRESH and padding -20. A move of 1 pixel or an upward move
				// gives DONE.
				int pull = (tempY - startY) / RATIO;
				if (pull >= headHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (pull > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				changeHeaderViewByState();
				// In DONE, changeHeaderViewByState has already set the hiding padding, so it isn't
				// overwritten with a pull-based one.
				if (state != DONE) {
					headView.setPadding(0, pull - headHeight, 0, 0);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift starts a refresh; a cancel in RELEASE_TO_REFRESH just hides the
			// header again.
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			} else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			// Reset on every up or cancel, so the next gesture records its own start point.
			isRecorded = false;
			break;
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 根据state更新头部: hidden when DONE, fully shown with the progress bar when REFRESHING,
	 * and with the pull or release tip while pulling.
	 */
	public void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成: hides the header and shows the given update time text in it
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		// the text may change the header's height
		measureHeadView();
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * 测量头部高度 (its full height, whatever padding it has now)
	 */
	private void measureHeadView() {
		int paddingTop = headView.getPaddingTop();
		// Padding is cleared so the hiding padding doesn't shrink the measured height. It is put
		// back afterwards so the header keeps its current position.
		headView.setPadding(0, 0, 0, 0);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, paddingTop, 0, 0);
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
