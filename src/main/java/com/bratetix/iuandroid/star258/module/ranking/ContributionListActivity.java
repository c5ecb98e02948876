/*
 * Shows a contribution ranking as three swipeable pages of RankListFragment, ordered day, month
 * and total, inside a ConvenientBanner that opens on the month page. Tapping the day, month or
 * total tab moves the banner to page 0, 1 or 2, and scrolling slides and squashes an indicator
 * image between the tabs. The user id from the launching intent goes into each fragment's
 * arguments. A later intent delivered to this activity replaces that id and pushes it into the
 * three held fragment instances through notifyUser.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class ContributionListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_total)
    private TextView tv_total;

    @Inject(R.id.iv_banyuan)
    private ImageView iv_banyuan;

    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;
    private RankListFragment mDayFragment;
    private RankListFragment mMonthFragment;
    private RankListFragment mTotalFragment;

    private String mUserId;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_contributionlist);
    }

    @Override
    protected void initViews() {
        // The title is the point name read from the stored config info, followed by a fixed
        // suffix.
        tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // now is the fractional page position, for example 1.25 when a quarter of the way
                // from the month page to the total page.
                float now = position + positionOffset;
                float pointWidth = DisplayUtil.getViewDistX(tv_month, tv_day);
                // Subtracting one leaves the indicator untranslated on the month page; with tab
                // spacing d, page 0 gives -d and page 2 gives +d.
                iv_banyuan.setTranslationX(pointWidth * (now - 1));
                iv_banyuan.setPivotY(iv_banyuan.getHeight());
                // The height scale is 1 at rest and falls to 0 halfway through a swipe: offset
                // 0.25 gives abs(0.5 - 0.25) * 2 = 0.5. The bottom pivot keeps the image anchored
                // to its lower edge while it shrinks.
                iv_banyuan.setScaleY(Math.abs(0.5f - positionOffset) * 2f);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_day:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_month:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_total:
                cb_banner.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent it) {
        mUserId = it.getStringExtra("userinfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userinfo");
        // These are the instances created in afterOnCreate, and the offscreen limit keeps all
        // three pages alive, so the shown pages receive the new id.
        mDayFragment.notifyUser(mUserId);
        mMonthFragment.notifyUser(mUserId);
        mTotalFragment.notifyUser(mUserId);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // mUserId must already be set by onGetIntent, because it is copied into each fragment's
        // arguments here. Types 0, 1 and 2 follow the page order day, month, total.
        mDayFragment = new RankListFragment();
        Bundle daybundle = new Bundle();
        daybundle.putInt("type", 0);
        daybundle.putString("userinfo", mUserId);
        mDayFragment.setArguments(daybundle);

        mMonthFragment = new RankListFragment();
        Bundle monthbundle = new Bundle();
        monthbundle.putInt("type", 1);
        monthbundle.putString("userinfo", mUserId);
        mMonthFragment.setArguments(monthbundle);

        mTotalFragment = new RankListFragment();
        Bundle totalbundle = new Bundle();
        totalbundle.putInt("type", 2);
        totalbundle.putString("userinfo", mUserId);
        mTotalFragment.setArguments(totalbundle);
        ArrayList<RankListFragment> fragments = new ArrayList<>();
        fragments.add(mDayFragment);
        fragments.add(mMonthFragment);
        fragments.add(mTotalFragment);
        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // Starts on index 1, the month page, which is where the indicator's zero translation lies.
        cb_banner.setCurrentItem(1);
        // A limit of 3 covers both neighbours of any page among three, so no page is torn down
        // while swiping.
        cb_banner.getViewPager().setOffscreenPageLimit(3);
    }

    /**
     * Adds nothing to BaseFragmentAdapter; it only fixes the element type to RankListFragment.
     */
    private class Adapter extends BaseFragmentAdapter<RankListFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> fragments) {
            super(context, fm, fragments);
        }
    }
}
