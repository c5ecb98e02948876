package com.bratetix.iuandroid.star258.application.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Recycler adapter whose rows are grouped: a group header is drawn above a row where showHeader is
 * true and its header id differs from the previous row's (so above the first row of each group).
 * By default the header id comes from getHeaderString. Headers are made with createGroupItemView
 * and createGroupHolder and bound with onBindHeaderViewHolder; row positions are the data
 * positions, headers take none.
 */
public abstract class BaseGroupAdapter<GH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, T>
        extends BaseAdapter<VH, T> {

    /**
     * Header holders by the position they were bound for, dropped whenever the data changes.
     */
    private final SparseArray<GH> mHeaders = new SparseArray<>();
    private final HeaderDecoration mDecoration = new HeaderDecoration();
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Holders are cached by position, and any data change can shift which header belongs
            // to which row, so every change drops the whole cache.
            mHeaders.clear();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mHeaders.clear();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mHeaders.clear();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mHeaders.clear();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mHeaders.clear();
        }
    };

    public BaseGroupAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
    }

    public abstract View createGroupItemView(ViewGroup parent, int viewType);

    protected abstract GH createGroupHolder(ViewGroup parent, View groupView, int viewType);

    public abstract void onBindHeaderViewHolder(GH holder, int position);

    /**
     * Rows with the same header id belong to one group.
     */
    public long getHeaderId(int position) {
        String header = getHeaderString(position);
        // Rows whose keys have equal hash codes count as one group. A null key gives -1.
        return header == null ? -1 : header.hashCode();
    }

    /**
     * The group key of the row; null by default.
     */
    public String getHeaderString(int position) {
        return null;
    }

    /**
     * Whether a header may be drawn above the row; true by default.
     */
    public boolean showHeader(int position) {
        return true;
    }

    private boolean hasHeader(int position) {
        // NO_POSITION comes from views that are being removed or are not yet bound; they get no
        // header.
        if (position == RecyclerView.NO_POSITION || position >= getItemCount() || !showHeader(position)) {
            return false;
        }
        // e.g. keys A, A, B give headers above rows 0 and 2 only.
        return position == 0 || getHeaderId(position) != getHeaderId(position - 1);
    }

    private View headerView(RecyclerView parent, int position) {
        GH holder = mHeaders.get(position);
        if (holder == null) {
            // The header is built for the row's view type, so different row types can have
            // different header layouts.
            int viewType = getItemViewType(position);
            View groupView = createGroupItemView(parent, viewType);
            holder = createGroupHolder(parent, groupView, viewType);
            injectHolder(holder, groupView);
            onBindHeaderViewHolder(holder, position);
            mHeaders.put(position, holder);
        }
        View view = holder.itemView;
        // Headers span the list's inner width. Before the first layout getWidth is 0, so the
        // measured width is tried next.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (width <= 0) {
            width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        // This runs on every offset and draw pass, so measuring happens only when the width
        // changed or a new layout was requested.
        if (view.getWidth() != width || view.isLayoutRequested()) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A fixed layout height is kept exactly; otherwise the header takes the height its
            // content needs.
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
            // The header is never attached to a parent, so it has to be measured and laid out by
            // hand before it can be drawn.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered only while attached and removed again on detach; registering the same
        // observer twice would throw.
        registerAdapterDataObserver(mObserver);
        recyclerView.addItemDecoration(mDecoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(mDecoration);
        unregisterAdapterDataObserver(mObserver);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Makes room above each row that starts a group and draws its header there.
     */
    private class HeaderDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (hasHeader(position)) {
                // The row is pushed down by the header's height, leaving the space that onDraw
                // fills.
                outRect.set(0, headerView(parent, position).getMeasuredHeight(), 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (!hasHeader(position)) {
                    continue;
                }
                View header = headerView(parent, position);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The header sits right above the row's top margin and follows the row's
                // translation while it animates.
                float top = child.getTop() - lp.topMargin - header.getMeasuredHeight() + child.getTranslationY();
                c.save();
                c.translate(parent.getPaddingLeft(), top);
                header.draw(c);
                c.restore();
            }
        }
    }
}
