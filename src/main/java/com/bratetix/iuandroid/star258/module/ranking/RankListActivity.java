/*
 * Hosts three ranking pages in a ConvenientBanner, in the order weekly list, event list and gift
 * list, and keeps a row of three tabs in step with them. Tapping a tab calls a show method that
 * moves the banner to that page index. Page changes enlarge the matching tab text, and scrolling
 * slides and stretches the topLine bar. The event and gift pages are the same EventListFragment
 * class, told apart by the EVENT or GIFT type passed at construction.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class RankListActivity extends BaseActivity {
    @Inject(R.id.eventRL)
    private RelativeLayout eventRL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.weekRL)
    private RelativeLayout weekRL;
    @Inject(R.id.backRL)
    private RelativeLayout backRL;

    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;

    @Inject(R.id.topLine)
    private LinearLayout topLine;
    private FragmentAdapter mFAdapter;

    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_event)
    private TextView tv_event;

    /**
     * These are placeholder sizes until afterOnCreate replaces both with pixel dimensions from
     * resources.
     */
    private float textSizeLarge = 18f;
    private float textSizeNormal = 16f;


    private WeekListFragment mWeekFragment;
    private EventListFragment mEventFragment;
    private EventListFragment mGiftFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_ranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        eventRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        weekRL.setOnClickListener(this);
        backRL.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float now = position + positionOffset;
                // dx is half the distance between the gift and week tabs as reported by
                // DisplayUtil. At page 1 the bar moves dx, and at page 2 it moves 2dx.
                float dx = DisplayUtil.getViewDistX(giftRL,weekRL) /2f;
                topLine.setTranslationX(dx * now);
                // The width grows by half per page: 1 on the week page, 1.5 on the event page (now
                // = 1) and 2 on the gift page.
                topLine.setScaleX(1f + 0.5f * now);
            }

            @Override
            public void onPageSelected(int position) {
                // position here is the adapter index, so it must follow the order the fragments
                // were added in afterOnCreate.
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRL:
                finish();
                break;
            case R.id.weekRL:
                showWeekFragment();
                break;
            case R.id.eventRL:
                showEventFragment();
                break;
            case R.id.giftRL:
                showGiftFragment();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mWeekFragment = new WeekListFragment();
        mEventFragment = new EventListFragment(EventListFragment.EVENT);
        mGiftFragment = new EventListFragment(EventListFragment.GIFT);

        // This insertion order defines the page numbers used by changeTopTextSize and the show
        // methods: 0 week, 1 event, 2 gift.
        ArrayList<BaseFragment> fragments =new ArrayList<>();
        fragments.add(mWeekFragment);
        fragments.add(mEventFragment);
        fragments.add(mGiftFragment);

        mFAdapter = new FragmentAdapter(this,getSupportFragmentManager(),fragments);
        cb_banner.setAdapter(mFAdapter);
        // With three pages, a limit of 3 keeps every page alive, so each EventListFragment keeps
        // its loaded tags and selection when swiped away.
        cb_banner.getViewPager().setOffscreenPageLimit(3);

        // getDimension returns pixels, which is why changeTopTextSize sets sizes with
        // COMPLEX_UNIT_PX.
        textSizeNormal = getResources().getDimension(R.dimen.main_live_top_text_nomal);
        textSizeLarge = getResources().getDimension(R.dimen.main_live_top_text_large);
        // Moves the banner to page 0, the weekly list.
        showWeekFragment();

    }

    private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment>{
        public FragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(context,fm, fragments);
        }
    }

    /**
     * All three tabs are first reset to the normal size so that only the selected one stays large.
     * A position outside 0 to 2 leaves all three normal.
     */
    private void changeTopTextSize(int position) {
        tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        switch (position) {
            case 0:
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
            case 1:
                tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
            case 2:
                tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
        }
    }

    /**
     * Selects page 0. When the page actually changes, the page change listener updates the tab
     * text and the bar.
     */
    private void showWeekFragment() {
        if(mWeekFragment ==null){
            mWeekFragment =new WeekListFragment();
        }
        cb_banner.setCurrentItem(0);
    }

    private void showEventFragment() {
        if(mEventFragment ==null){
            mEventFragment =new EventListFragment(EventListFragment.EVENT);
        }
        cb_banner.setCurrentItem(1);
    }

    private void showGiftFragment() {
        if(mGiftFragment ==null){
            mGiftFragment =new EventListFragment(EventListFragment.GIFT);
        }
        cb_banner.setCurrentItem(2);
    }
}
