package com.bratetix.iuandroid.star258.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView for a sideways row inside a list item; the caller sets a horizontal layout
 * manager, its adapter and dividers.
 */
public class HorizontalListView extends RecyclerView {

    /**
     * Adds no behaviour. The constructors let it be built in code or inflated from XML, with or
     * without a style.
     */
    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
