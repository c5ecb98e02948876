/*
 * Generic RecyclerView data adapter base for the app. It adds nothing of its own and only passes
 * the context, an optional item layout id and the data list up to AbsBaseDataAdapter.
 */
package com.bratetix.iuandroid.star258.application.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import lib.recyclerview.AbsBaseDataAdapter;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends AbsBaseDataAdapter<VH, T> {

    public BaseAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
    }

    public BaseAdapter(Context context, int layoutId, ArrayList<T> datas) {
        super(context, layoutId, datas);
    }


}
