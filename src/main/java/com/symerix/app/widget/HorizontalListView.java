/*
 * Lays every adapter item out in one row, left to right, with no scrolling and no view reuse.
 * setAdapter moves the DataSetObserver from the old adapter to the new one. Any change or
 * invalidation then calls fillViews, which drops all children and builds fresh ones. onMeasure
 * sums the children's widths and takes the tallest height, and onLayout places them edge to edge
 * in adapter order.
 */
package com.symerix.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: shows every item view of its adapter in one row, left to right, and rebuilds the row
 * when the adapter's data changes. It does not scroll; DIY_ShowAndSelectCameraPhoto puts it in a
 * HorizontalScrollView and widens the container as photos are added.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;

	/**
	 * Both callbacks rebuild the whole row, so a single notifyDataSetChanged recreates every item
	 * view.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter's changes from rebuilding this view after it
		// is replaced.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * No selection is kept: getSelectedView always returns null and this does nothing.
	 */
	@Override
	public void setSelection(int position) {
	}

	/**
	 * 重新生成所有项视图
	 */
	private void fillViews() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Passing null as convertView means each item view is created anew; the adapter
				// never gets a view to reuse.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// The in-layout add doesn't request a layout for each child; the single
				// requestLayout after the loop covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// 项的宽度不受本视图宽度限制
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height);
			// A child with a fixed width of 80 is measured at exactly 80. WRAP_CONTENT and
			// MATCH_PARENT are negative, so they get UNSPECIFIED and take their natural width. The
			// height follows the parent's height spec less the vertical padding.
			child.measure(childWidthSpec, childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Padding is added once after the loop. For example, three children 80, 80 and 100 wide
		// and 60 tall, with padding 10 all round, measure 280 by 80 before resolveSize fits them
		// to the parent's spec.
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			// Each child starts where the previous one ended, with no gap, and all are aligned to
			// the top padding.
			childLeft += child.getMeasuredWidth();
		}
	}
}
