/*
 * Hosts the shop's three tabs in a ConvenientBanner pager: index 0 shows the Zuojia list, 1 the
 * Lianghao list and 2 the VIP list. Tapping a tab label calls a selecte* method, which only moves
 * the pager. The page-change listener then calls the matching onSelected* method to update which
 * label is highlighted, so the pager position drives the highlight. The fragment also listens on
 * the default EventBus for SkipToVipBuyEvent and SkipToHorseBuyEvent and jumps to the matching
 * page when their step is 2.
 */
package com.bratetix.iuandroid.star258.module.found.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.entity.event.SkipToHorseBuyEvent;
import com.bratetix.iuandroid.star258.entity.event.SkipToVipBuyEvent;
import com.bratetix.iuandroid.star258.module.found.shop.lianghao.LianghaoListFragment;
import com.bratetix.iuandroid.star258.module.found.shop.vip.VipListFragment;
import com.bratetix.iuandroid.star258.module.found.shop.zuojia.ZuojiaListFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商城界面
 */
public class ShopFragment extends BaseFragment {

    @Inject(R.id.tv_zuojia)
    private TextView tv_zuojia;
    @Inject(R.id.tv_lianghao)
    private TextView tv_lianghao;
    @Inject(R.id.tv_vip)
    private TextView tv_vip;
    @Inject(R.id.cb_shop)
    private ConvenientBanner cb_shop;
    private ZuojiaListFragment mZuojiaListFragment;
    private LianghaoListFragment mLianghaoListFragment;
    private VipListFragment mVipListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_shop);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_zuojia.setOnClickListener(this);
        tv_lianghao.setOnClickListener(this);
        tv_vip.setOnClickListener(this);

        cb_shop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 or 1 falls through to VIP, so a fourth page would also
                // highlight the VIP label.
                if (position == 0) {
                    onSelectedZuojia();
                } else if (position == 1) {
                    onSelectedLianghao();
                } else {
                    onSelectedVIP();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_zuojia:
                selecteZuojia();
                break;
            case R.id.tv_lianghao:
                selecteLianghao();
                break;
            case R.id.tv_vip:
                selecteVIP();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate and is undone in onDestroy, which ties the
        // subscription to the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Insertion order sets the page indices. It must match the 0/1/2 used by onPageSelected
        // and the selecte* methods.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        mZuojiaListFragment = new ZuojiaListFragment();
        mLianghaoListFragment = new LianghaoListFragment();
        mVipListFragment = new VipListFragment();

        fragments.add(mZuojiaListFragment);
        fragments.add(mLianghaoListFragment);
        fragments.add(mVipListFragment);

        Adapter adapter = new Adapter(getActivity(), getChildFragmentManager(), fragments);
        cb_shop.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every child fragment alive when tabs switch,
        // instead of recreating off-screen ones.
        cb_shop.getViewPager().setOffscreenPageLimit(3);

        // The highlight is also set directly, because moving to the page the pager already shows
        // may not fire onPageSelected.
        selecteZuojia();
        onSelectedZuojia();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each onSelected* method leaves exactly one label selected. These methods change only the
     * highlight, not the page.
     */
    private void onSelectedZuojia() {
        tv_zuojia.setSelected(true);
        tv_lianghao.setSelected(false);
        tv_vip.setSelected(false);
    }

    private void onSelectedLianghao() {
        tv_zuojia.setSelected(false);
        tv_lianghao.setSelected(true);
        tv_vip.setSelected(false);
    }

    private void onSelectedVIP() {
        tv_zuojia.setSelected(false);
        tv_lianghao.setSelected(false);
        tv_vip.setSelected(true);
    }


    /**
     * The selecte* methods only move the pager, and the highlight follows from the page-change
     * listener.
     */
    private void selecteZuojia() {
        cb_shop.setCurrentItem(0);
    }

    private void selecteLianghao() {
        cb_shop.setCurrentItem(1);
    }

    private void selecteVIP() {
        cb_shop.setCurrentItem(2);
    }

    private class Adapter extends BaseFragmentAdapter<BaseFragment> {

        public Adapter(Context mContext, FragmentManager Fm, ArrayList<BaseFragment> mFragments) {
            super(mContext, Fm, mFragments);
        }
    }

    /**
     * Runs on the main thread so it can touch the pager. Step values other than 2 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        if (event.getStep() == 2) {
            selecteVIP();
        }
    }

    /**
     * SkipToHorseBuyEvent maps to the Zuojia page at index 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        if (event.getStep() == 2) {
            selecteZuojia();
        }
    }
}
