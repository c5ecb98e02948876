package com.bratetix.microy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bratetix.iuandroid.star258.R;

/**
 * A list that refreshes when pulled down from its top: a pull longer than 60dp calls the refresh
 * listener. While refreshing, a band at the top says so until setRefreshComplete. No header row
 * is added, so item positions stay those of the adapter.
 */
public class PTRListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	/**
	 * -1 means no pull is being tracked. Every check below tests for that with < 0 or >= 0.
	 */
	private float mDownY = -1;
	private final int mPullDistance;
	private final Paint mBandPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PTRListView(Context context) {
		this(context, null);
	}

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// At density 2 this is 120 px; at density 3 it is 180 px.
		mPullDistance = (int) (60 * density);
		mBandPaint.setColor(0xFFEEEEEE);
		mTextPaint.setColor(0xFF666666);
		mTextPaint.setTextSize(14 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Shows the refreshing band; the caller loads the data itself. */
	public void setRefreshing() {
		mRefreshing = true;
		invalidate();
	}

	public void setRefreshComplete() {
		mRefreshing = false;
		invalidate();
	}

	private boolean atTop() {
		// An empty list counts as at the top. Otherwise the first row must be showing with its top
		// no higher than the top padding.
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts its pull where the list reaches the top, so
				// the scroll back up does not count toward the distance.
				if (mDownY < 0 && atTop()) {
					mDownY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Refreshes only if still at the top on release, not already refreshing, and
				// released more than mPullDistance below the start.
				if (mDownY >= 0 && !mRefreshing && atTop() && ev.getY() - mDownY > mPullDistance) {
					setRefreshing();
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				mDownY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				break;
		}
		// Touches still reach ListView, so scrolling and item clicks behave as before.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The band is drawn after the rows, so it covers the first of them.
		super.dispatchDraw(canvas);
		if (mRefreshing) {
			// 60% of the pull distance: 72 px tall at density 2.
			float band = mPullDistance * 0.6f;
			canvas.drawRect(0, 0, getWidth(), band, mBandPaint);
			// ascent is negative. Shifting the baseline by half of ascent plus descent centres the
			// text vertically in the band.
			float y = band / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			canvas.drawText(getContext().getString(R.string.ptr_refreshing), getWidth() / 2f, y, mTextPaint);
		}
	}
}
