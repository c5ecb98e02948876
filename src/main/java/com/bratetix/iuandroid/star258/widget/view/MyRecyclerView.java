package com.bratetix.iuandroid.star258.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import lib.pulllayout.imp.PullAbleImp;

/**
 * RecyclerView that a PullLayout can use as its pullable view: a pull may start at the first or
 * last edge along the layout manager's scroll direction.
 */
public class MyRecyclerView extends RecyclerView implements PullAbleImp {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isHorizontal() {
        // With no layout manager set, the list counts as vertical.
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    @Override
    public boolean canPullHead() {
        // A head pull may start only when the list cannot scroll further back. An empty list
        // cannot scroll either way, so it allows both pulls.
        return isHorizontal() ? !canScrollHorizontally(-1) : !canScrollVertically(-1);
    }

    @Override
    public boolean canPullFoot() {
        return isHorizontal() ? !canScrollHorizontally(1) : !canScrollVertically(1);
    }

    /**
     * Adapter position of the first visible item, or 0 when there is none or the layout manager
     * is not a LinearLayoutManager (GridLayoutManager is one).
     */
    public int getFirstVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            // NO_POSITION is -1. Here it becomes 0, so callers always get a usable index.
            return position == NO_POSITION ? 0 : position;
        }
        return 0;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
        } else {
            // Other layout managers take no offset, so the offset is dropped and the item is only
            // scrolled into view.
            scrollToPosition(position);
        }
    }
}
