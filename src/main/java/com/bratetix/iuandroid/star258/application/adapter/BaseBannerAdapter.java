/*
 * Banner page adapter base for the app. It only forwards the context, the data list and an
 * optional item layout id to AbsBannerPageAdapter, so the app's banners share one parent type.
 */
package com.bratetix.iuandroid.star258.application.adapter;

import android.content.Context;

import java.util.ArrayList;

import lib.viewpager.banner.adapter.AbsBannerPageAdapter;
import lib.viewpager.banner.adapter.ViewHolder;

public abstract class BaseBannerAdapter<VH extends ViewHolder, T> extends AbsBannerPageAdapter<VH, T> {
    public BaseBannerAdapter(Context context, ArrayList<T> datas, int layoutid) {
        super(context, datas, layoutid);
    }

    public BaseBannerAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
    }
}
