package com.bratetix.microy.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout as IndexActivity declares it for its scrolling list.
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

	public ScrollSwipeRefreshLayout(Context context) {
		super(context);
	}

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
