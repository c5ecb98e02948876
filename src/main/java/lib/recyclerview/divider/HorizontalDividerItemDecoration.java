/*
 * build passes the Builder's context and resource to the private constructor, which resolves the
 * drawable once. getItemOffsets reserves the gap under a row and onDraw paints into it; both go
 * through hasDivider and size, so the gap and the line match in place and thickness.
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
 * Draws the drawable as a horizontal line under each row of a vertical list, except under the
 * last row. The line is as thick as the drawable's height (1 px if it has none).
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDrawable;

    private HorizontalDividerItemDecoration(Builder builder) {
        mDrawable = ContextCompat.getDrawable(builder.context, builder.drawableRes);
    }

    private int size() {
        // Drawables with no intrinsic height report -1, which Math.max raises to 1.
        return Math.max(1, mDrawable.getIntrinsicHeight());
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        // A view with no adapter position, such as one being removed, gets neither gap nor line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // With 5 items, positions 0 to 3 get a divider and position 4 does not.
        return position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width inside its horizontal padding, the same for every row.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Sits below the child's bottom margin and follows translationY, so the line moves
            // with an animating row; a bottom of 100 and a margin of 4 give a top of 104.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            mDrawable.setBounds(left, top, right, top + size());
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

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
