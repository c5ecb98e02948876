/*
 * Base for pagers whose pages are a given list of fragments. It only forwards the context, the
 * FragmentManager and the fragment list to AbsBannerFragmentAdapter.
 */
package com.bratetix.iuandroid.star258.application.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.AbsBannerFragmentAdapter;

public abstract class BaseFragmentAdapter<F extends Fragment> extends AbsBannerFragmentAdapter<F> {
    public BaseFragmentAdapter(Context context, FragmentManager fm, ArrayList<F> fragments) {
        super(context, fm, fragments);
    }
}
