/*
 * Works out, for each visible cell, whether it gets a line on its right and a line below it, and
 * uses that same answer twice: getItemOffsets reserves that much space around the cell, and onDraw
 * paints the drawable into the space. Both ask lines for the same adapter position, so the
 * reserved gaps and the painted lines stay in step. The drawable is loaded once, when build runs.
 * Its thickness is worked out again on each call from its current size.
 */
package lib.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines for a vertical grid: a line under each cell and one between neighbouring columns.
 * The last row gets no line under it unless showLastDivider was set. Lines are as thick as the
 * drawable's size (1 px if it has none). Any other layout manager counts as one column.
 */
public class VerticalGridDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once from the resource id given to the Builder, and reused for every line by moving
     * its bounds.
     */
    private final Drawable mDrawable;
    private final boolean mShowLastDivider;

    private VerticalGridDividerItemDecoration(Builder builder) {
        mDrawable = ContextCompat.getDrawable(builder.context, builder.drawableRes);
        mShowLastDivider = builder.showLastDivider;
    }

    /**
     * Intrinsic sizes are -1 for a drawable with no size, so such a drawable gives 1; a drawable 2
     * px high gives 2.
     */
    private int size() {
        return Math.max(1, Math.max(mDrawable.getIntrinsicHeight(), mDrawable.getIntrinsicWidth()));
    }

    /**
     * {hasRightLine, hasBottomLine} for the cell at position.
     */
    private boolean[] lines(RecyclerView parent, int position) {
        // A child with no adapter position gets no lines and no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return new boolean[]{false, false};
        }
        int count = parent.getAdapter().getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            // Without a grid there is one column: no right line, and a bottom line on each item
            // but the last.
            return new boolean[]{false, mShowLastDivider || position < count - 1};
        }
        GridLayoutManager glm = (GridLayoutManager) lm;
        int spanCount = glm.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        int spanSize = lookup.getSpanSize(position);
        // A right line is drawn only when the cell does not reach the last span; with 3 spans, a
        // cell at span index 2 and size 1 gives 2 + 1 < 3, which is false, so it has none.
        boolean right = spanIndex + spanSize < spanCount;
        // Being in the last row means having the same span group as the last item; with 3 spans
        // and 7 items, only position 6 is in group 2, so positions 3 to 5 still get bottom lines.
        boolean lastRow = lookup.getSpanGroupIndex(position, spanCount)
                == lookup.getSpanGroupIndex(count - 1, spanCount);
        return new boolean[]{right, mShowLastDivider || !lastRow};
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean[] l = lines(parent, parent.getChildAdapterPosition(view));
        outRect.set(0, 0, l[0] ? size() : 0, l[1] ? size() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean[] l = lines(parent, parent.getChildAdapterPosition(child));
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The margins are added back so that each line lies just outside the cell's margins,
            // inside the space reserved by getItemOffsets.
            int left = child.getLeft() - lp.leftMargin;
            int top = child.getTop() - lp.topMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            if (l[1]) {
                // When there is also a right line, the bottom line runs size px further, so the
                // square where the two lines meet is filled.
                mDrawable.setBounds(left, bottom, right + (l[0] ? size : 0), bottom + size);
                mDrawable.draw(c);
            }
            if (l[0]) {
                // The right line stops at the cell's bottom edge, because the bottom line already
                // covers the corner.
                mDrawable.setBounds(right, top, right + size, bottom);
                mDrawable.draw(c);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int drawableRes;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder drawable(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        /**
         * Only turns the last-row line on, so calling it twice changes nothing.
         */
        public Builder showLastDivider() {
            this.showLastDivider = true;
            return this;
        }

        public VerticalGridDividerItemDecoration build() {
            return new VerticalGridDividerItemDecoration(this);
        }
    }
}
