package com.bratetix.model;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a growing list of models; subclasses build the rows.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Subclasses read their rows from mList; getCount and getItem follow it directly.
     */
    protected List<T> mList = new ArrayList<T>();

    public AbsAdapter(Context context) {
        mContext = context;
    }

    /** Does not notify; callers call notifyDataSetChanged. */
    public void add(T item) {
        mList.add(item);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names a different item after clear or reordering.
        return position;
    }
}
