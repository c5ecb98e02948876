/*
 * Hosts four child pages in a banner pager, with a tab row above it and search and message
 * buttons. Tapping a tab only moves the pager, and the onPageSelected callback then updates the
 * tab highlight, so taps and swipes keep the tabs in step. The fragment registers on the default
 * EventBus in afterOnCreate and unregisters in onDestroy. While registered, events posted from
 * other screens can switch it to the xingxiu page or the live page.
 */
package com.bratetix.iuandroid.star258.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.entity.event.SkipToLiveEvent;
import com.bratetix.iuandroid.star258.module.found.dynamic.DynamicListFragment;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuFragment;
import com.bratetix.iuandroid.star258.module.huangjinxianlu.HJXLFragment;
import com.bratetix.iuandroid.star258.module.live.hot.HomeLiveFragment;
import com.bratetix.iuandroid.star258.module.message.MessageActivity;
import com.bratetix.iuandroid.star258.module.user.SearchActivity;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    @Inject(R.id.searchRL)
    private RelativeLayout searchRL;
    @Inject(R.id.messageRL)
    private RelativeLayout messageRL;

    @Inject(R.id.hotRL)
    private RelativeLayout hotRL;
    @Inject(R.id.tv_hot)
    private TextView tv_hot;
    @Inject(R.id.iv_point_hot)
    private ImageView iv_point_hot;

    @Inject(R.id.liveRL)
    private RelativeLayout liveRL;
    @Inject(R.id.tv_live)
    private TextView tv_live;
    @Inject(R.id.iv_point_live)
    private ImageView iv_point_live;

    @Inject(R.id.dynamicRL)
    private RelativeLayout dynamicRL;
    @Inject(R.id.tv_dynamic)
    private TextView tv_dynamic;
    @Inject(R.id.iv_point_dynamic)
    private ImageView iv_point_dynamic;

    @Inject(R.id.xingxiuRL)
    private RelativeLayout xingxiuRL;
    @Inject(R.id.tv_xingxiu)
    private TextView tv_xingxiu;
    @Inject(R.id.iv_point_xingxiu)
    private ImageView iv_point_xingxiu;

    @Inject(R.id.cb_home)
    private ConvenientBanner cb_home;

    /**
     * These children are created in afterOnCreate and given to the pager in index order 0 to 3.
     * The show methods rely on that order.
     */
    private HJXLFragment mHotFragment;
    private HomeLiveFragment mLiveFragment;
    private DynamicListFragment mDynamicListFragment;
    private XingxiuFragment mXingxiuFragment;

    /**
     * Adds nothing to BaseFragmentAdapter apart from fixing its type parameter to BaseFragment.
     */
    private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment> {

        public FragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> datas) {
            super(context, fm, datas);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_home);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        // This fragment handles all six clicks itself, and onClick dispatches them by view id.
        hotRL.setOnClickListener(this);
        liveRL.setOnClickListener(this);
        dynamicRL.setOnClickListener(this);
        xingxiuRL.setOnClickListener(this);
        searchRL.setOnClickListener(this);
        messageRL.setOnClickListener(this);

        cb_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order the pages were added: 0 hot, 1 live, 2 dynamic, 3
                // xingxiu. Any other position leaves the tabs unchanged.
                if (position == 0) {
                    showHotFragmentStatus();
                } else if (position == 1) {
                    showLiveFragmentStatus();
                } else if (position == 2) {
                    showDynamicFragmentStatus();
                } else if (position == 3) {
                    showXingxiuFragmentStatus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotRL:
                showHotFragment();
                break;
            case R.id.liveRL:
                showLiveFragment();
                break;
            case R.id.dynamicRL:
                showDynamicFragment();
                break;
            case R.id.xingxiuRL:
                showXingxiuFragment();
                break;
            case R.id.searchRL:
                toSearchActivity();
                break;
            case R.id.messageRL:
                toMessageActivity();
                break;
        }
    }

    private void toSearchActivity() {
        Intent it = new Intent(getActivity(), SearchActivity.class);
        startActivity(it);
    }

    private void toMessageActivity() {
        Intent it = new Intent(getActivity(), MessageActivity.class);
        startActivity(it);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        mHotFragment = new HJXLFragment();
        mLiveFragment = new HomeLiveFragment();
        mDynamicListFragment = new DynamicListFragment();
        mXingxiuFragment = new XingxiuFragment();

        ArrayList<BaseFragment> list = new ArrayList<>();
        list.add(mHotFragment);
        list.add(mLiveFragment);
        list.add(mDynamicListFragment);
        list.add(mXingxiuFragment);
        // Uses the child fragment manager because these pages are nested inside this fragment.
        cb_home.setAdapter(new FragmentAdapter(getActivity(), getChildFragmentManager(), list));
        // A limit of 4 covers all four pages, so pages off screen are kept rather than rebuilt
        // when the user switches.
        cb_home.getViewPager().setOffscreenPageLimit(4);
        showHotFragment();
        // The status is set directly because ViewPager does not call onPageSelected when the
        // requested page is already the current one, which is the case for page 0 here.
        showHotFragmentStatus();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in afterOnCreate, and runs before super so the bus releases
        // this fragment as it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showHotFragment() {
        if (mHotFragment == null) {
            mHotFragment = new HJXLFragment();
        }

        // Only moves the pager. The tab highlight changes through onPageSelected.
        cb_home.setCurrentItem(0);
    }

    /**
     * Each status method selects one tab's text and shows its dot, and clears the other three, so
     * exactly one tab appears active.
     */
    private void showHotFragmentStatus() {
        tv_hot.setSelected(true);
        iv_point_hot.setVisibility(View.VISIBLE);
        tv_live.setSelected(false);
        iv_point_live.setVisibility(View.INVISIBLE);
        tv_dynamic.setSelected(false);
        iv_point_dynamic.setVisibility(View.INVISIBLE);
        tv_xingxiu.setSelected(false);
        iv_point_xingxiu.setVisibility(View.INVISIBLE);
    }

    private void showLiveFragment() {
        if (mLiveFragment == null) {
            mLiveFragment = new HomeLiveFragment();
        }
        cb_home.setCurrentItem(1);
    }

    private void showLiveFragmentStatus() {
        tv_hot.setSelected(false);
        iv_point_hot.setVisibility(View.INVISIBLE);
        tv_live.setSelected(true);
        iv_point_live.setVisibility(View.VISIBLE);
        tv_dynamic.setSelected(false);
        iv_point_dynamic.setVisibility(View.INVISIBLE);
        tv_xingxiu.setSelected(false);
        iv_point_xingxiu.setVisibility(View.INVISIBLE);
    }

    private void showDynamicFragment() {
        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment();
        }
        cb_home.setCurrentItem(2);
    }

    private void showDynamicFragmentStatus() {
        tv_dynamic.setSelected(true);
        iv_point_dynamic.setVisibility(View.VISIBLE);
        tv_live.setSelected(false);
        iv_point_live.setVisibility(View.INVISIBLE);
        tv_hot.setSelected(false);
        iv_point_hot.setVisibility(View.INVISIBLE);
        tv_xingxiu.setSelected(false);
        iv_point_xingxiu.setVisibility(View.INVISIBLE);
    }

    private void showXingxiuFragment() {
        if (mXingxiuFragment == null) {
            mXingxiuFragment = new XingxiuFragment();
        }
        cb_home.setCurrentItem(3);
    }

    private void showXingxiuFragmentStatus() {
        tv_hot.setSelected(false);
        iv_point_hot.setVisibility(View.INVISIBLE);
        tv_live.setSelected(false);
        iv_point_live.setVisibility(View.INVISIBLE);
        tv_dynamic.setSelected(false);
        iv_point_dynamic.setVisibility(View.INVISIBLE);
        tv_xingxiu.setSelected(true);
        iv_point_xingxiu.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread because it changes views. The status is set directly as well,
     * because the pager may already be on page 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hotCallToXingxiu(XingxiuFragment.RefreshEvent event) {
        showXingxiuFragment();
        showXingxiuFragmentStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowLive(SkipToLiveEvent event) {
        // Only step 0 switches to the live page, and any other step is ignored.
        if (event.getStep() == 0) {
            showLiveFragment();
            showLiveFragmentStatus();
        }

    }
}
