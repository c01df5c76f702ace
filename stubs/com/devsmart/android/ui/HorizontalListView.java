// Stand-in for the devsmart horizontal list: a small AdapterView that lays every tile from the
// adapter left to right at the list's height (no recycling), scrolls by horizontal drag, and
// turns a tap into a click on the tile or an item click.
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mOffsetX;
	private int mContentWidth;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mMoved, mDragging;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Drops all tiles; the next layout builds them from the new adapter. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mDataChanged = true;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null)
			return;
		// Tiles are made here, because the adapter sizes them from the list's height.
		if (changed || mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null)
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				addViewInLayout(child, -1, lp, true);
			}
		}
		int height = getHeight();
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int lpWidth = child.getLayoutParams().width;
			child.measure(lpWidth >= 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mContentWidth += child.getMeasuredWidth();
		}
		mOffsetX = clampOffset(mOffsetX);
		int x = -mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
	}

	private int clampOffset(int x) {
		return Math.max(0, Math.min(x, mContentWidth - getWidth()));
	}

	/** Scrolls the tiles so that content x sits at the left edge; y is ignored. */
	@Override
	public void scrollTo(int x, int y) {
		int offset = clampOffset(x);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).offsetLeftAndRight(mOffsetX - offset);
		mOffsetX = offset;
		invalidate();
	}

	// The list takes every gesture: a drag scrolls it, a tap becomes a click.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = event.getX();
				mDownY = event.getY();
				mMoved = mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mDownX) > mTouchSlop)
					mDragging = true;
				if (mDragging || Math.abs(event.getY() - mDownY) > mTouchSlop)
					mMoved = true;
				if (mDragging) {
					scrollTo(mOffsetX + (int) (mLastX - event.getX()), 0);
					mLastX = event.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mMoved)
					tapAt(event.getX(), event.getY());
				break;
		}
		return true;
	}

	private void tapAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// A tile with its own click listener handles its tap, as in Android's list views.
				if (child.hasOnClickListeners())
					child.performClick();
				else
					performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
