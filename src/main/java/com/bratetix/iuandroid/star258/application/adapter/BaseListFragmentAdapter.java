/*
 * Base for fragment pagers built from a list of data items rather than ready fragments. It only
 * forwards the context, the FragmentManager and the items to AbsBannerListFragmentAdapter.
 */
package com.bratetix.iuandroid.star258.application.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.AbsBannerListFragmentAdapter;

public abstract class BaseListFragmentAdapter<F extends Fragment, T> extends AbsBannerListFragmentAdapter<F, T> {
    public BaseListFragmentAdapter(Context context, FragmentManager fm, ArrayList<T> datas) {
        super(context, fm, datas);
    }
}
