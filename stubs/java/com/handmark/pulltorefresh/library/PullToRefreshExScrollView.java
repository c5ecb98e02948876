/*
 * Stand-in for the modified copy of Android-PullToRefresh's scroll view that the old screens used
 * (com.handmark.pulltorefresh.library.PullToRefreshExScrollView), which no registry serves.
 * A PullToRefreshBase around a ScrollView: onScroll gets the ScrollView's vertical position on
 * every scroll, expandScroll the pull distance while it is pulled (0 when let go).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshExScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshExScrollView(Context context) {
        super(context);
    }

    public PullToRefreshExScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshExScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshExScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onScroll(t);
            }
        };
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        return child != null && view.getScrollY() >= child.getHeight() - view.getHeight();
    }

    @Override
    protected void setHeaderScroll(int value) {
        super.setHeaderScroll(value);
        expandScroll(value);
    }

    protected void onScroll(int y) {
    }

    protected void expandScroll(int value) {
    }
}
