/*
 * build hands the Builder's context and resource to the private constructor, which loads the
 * drawable once. getItemOffsets leaves room to the right of an item and onDraw fills that room
 * with the drawable; sharing hasDivider and size keeps the room and the line the same width.
 */
package lib.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable as a vertical line to the right of each item of a horizontal list, except
 * after the last item. The line is as wide as the drawable's width (1 px if it has none).
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDrawable;

    private VerticalDividerItemDecoration(Builder builder) {
        mDrawable = ContextCompat.getDrawable(builder.context, builder.drawableRes);
    }

    private int size() {
        // A drawable without an intrinsic width reports -1, so Math.max gives a 1 px line.
        return Math.max(1, mDrawable.getIntrinsicWidth());
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        // NO_POSITION, as for a view mid-removal, means no room and no line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // With 3 items, positions 0 and 1 get a line and position 2 does not.
        return position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, size(), 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's height inside its vertical padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts after the child's right margin and follows translationX; a right of 200 and a
            // margin of 8 give a left edge of 208, ending at 208 plus size.
            int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
            mDrawable.setBounds(left, top, left + size(), bottom);
            mDrawable.draw(c);
        }
    }

    public static class Builder {
        private final Context context;
        private int drawableRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder drawable(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
