/*
 * Shows one theme as swipeable pages in a ConvenientBanner, with a header row of tabs above it: a
 * live list, a yugao list and, when the server supplies one, an extra page. afterOnCreate reads
 * "themeid" from the intent and requests a single theme record. Every outcome of that request
 * posts message 0 to mHandler, and the handler builds the pages in onGetThemeListSuccess. If the
 * response has more_info, an extra page and its tab are inserted at the server-given index, and
 * the live and yugao positions shift around it. Tab clicks move the pager, and page selection
 * updates which tab label is selected and which dot shows.
 */
package com.bratetix.iuandroid.star258.module.theme;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.theme.extra.ExtraFragment;
import com.bratetix.iuandroid.star258.module.theme.themelist.ThemeListFragment;
import com.bratetix.iuandroid.star258.module.theme.yugao.YugaoFragment;
import com.bratetix.iuandroid.star258.pojo.theme.ThemeListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.viewpager.banner.ConvenientBanner;

public class ThemeListActivity extends BaseActivity {

    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.liveRL)
    private RelativeLayout liveRL;
    @Inject(R.id.tv_live)
    private TextView tv_live;
    @Inject(R.id.iv_point_live)
    private ImageView iv_point_live;
    @Inject(R.id.yugaoRL)
    private RelativeLayout yugaoRL;
    @Inject(R.id.tv_yugao)
    private TextView tv_yugao;
    @Inject(R.id.iv_point_yugao)
    private ImageView iv_point_yugao;
    @Inject(R.id.extraRL)
    private RelativeLayout extraRL;
    @Inject(R.id.tv_extra)
    private TextView tv_extra;
    @Inject(R.id.iv_point_extra)
    private ImageView iv_point_extra;
    @Inject(R.id.cb_themelist)
    private ConvenientBanner cb_themelist;
    @Inject(R.id.topLL)
    private LinearLayout topLL;

    private ThemeListFragment mThemeListFragment;
    private YugaoFragment mYugaoFragment;
    private ExtraFragment mExtraFragment;
    private String mThemeId;
    /**
     * hasExtra and mExtra are written in the HTTP callback and read later in
     * onGetThemeListSuccess.
     */
    private boolean hasExtra=false;
    private ThemeListResponse.Extra mExtra;
    /**
     * Default page indexes when there is no extra page. onGetThemeListSuccess rewrites them once
     * the extra page's position is known.
     */
    private int mLivePosition=0;
    private int mYugaoPosition=1;
    private int mExtraPosition=2;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_themelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        liveRL.setOnClickListener(this);
        yugaoRL.setOnClickListener(this);
        backRL.setOnClickListener(this);
        cb_themelist.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Compares against the position fields rather than fixed numbers, so the header
                // stays correct after the extra page is inserted.
                if (position == mLivePosition) {
                    showLiveFragmentStatus();
                } else if (position == mYugaoPosition) {
                    showYugaoFragmentStatus();
                } else if (position == mExtraPosition) {
                    showExtraFragmentStatus();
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
            case R.id.backRL:
                finish();
                break;
            case R.id.liveRL:
                showLiveFragment();
                break;
            case R.id.yugaoRL:
                showYugaoFragment();
                break;
            // Reached only through the inflated extra tab, whose listener is set in
            // onGetThemeListSuccess. onSetListener registers no listener on extraRL.
            case R.id.extraRL:
                showExtraFragment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mThemeId=getIntent().getStringExtra("themeid");
        getThemeList();
    }

    private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment> {

        public FragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(context, fm, fragments);
        }
    }

    /**
     * Only moves the pager. The header is updated by onPageSelected, or explicitly by the caller
     * when the index does not change.
     */
    private void showLiveFragment() {
        if(mThemeListFragment==null){
            mThemeListFragment = new ThemeListFragment(mThemeId);
        }
        cb_themelist.setCurrentItem(mLivePosition);
    }

    private void showLiveFragmentStatus() {
        tv_live.setSelected(true);
        iv_point_live.setVisibility(View.VISIBLE);
        tv_extra.setSelected(false);
        iv_point_extra.setVisibility(View.INVISIBLE);
        tv_yugao.setSelected(false);
        iv_point_yugao.setVisibility(View.INVISIBLE);
    }

    private void showExtraFragment() {
        if (mExtraFragment == null) {
            mExtraFragment = new ExtraFragment();
        }
        cb_themelist.setCurrentItem(mExtraPosition);
    }

    private void showExtraFragmentStatus() {
        tv_live.setSelected(false);
        iv_point_live.setVisibility(View.INVISIBLE);
        tv_extra.setSelected(true);
        iv_point_extra.setVisibility(View.VISIBLE);
        tv_yugao.setSelected(false);
        iv_point_yugao.setVisibility(View.INVISIBLE);
    }

    private void showYugaoFragment() {
        if(mYugaoFragment==null){
            mYugaoFragment=new YugaoFragment(mThemeId);
        }
        cb_themelist.setCurrentItem(mYugaoPosition);
    }

    private void showYugaoFragmentStatus() {
        tv_live.setSelected(false);
        iv_point_live.setVisibility(View.INVISIBLE);
        tv_extra.setSelected(false);
        iv_point_extra.setVisibility(View.INVISIBLE);
        tv_yugao.setSelected(true);
        iv_point_yugao.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for the first page with a limit of 1, which is enough to read the theme's more_info. On
     * an exception hasExtra is false and message 0 is still sent, so the live and yugao pages are
     * built even when the request fails.
     */
    private void getThemeList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("activity_theme_list");
        params.add("platform", "android");
        params.add("theme_id", mThemeId);
        params.add("p", "1");
        params.add("limit", "1");
        HttpUtils.getInstance().get(NetConfig.HOST+ "iumobile/apis/index.php?", params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                hasExtra=false;
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type= new TypeToken<ThemeListResponse>() {}.getType();
                    ThemeListResponse responseResult = gson.fromJson(response, type);
                    // hasExtra is true only when code is "200" and more_info is non-null. Any
                    // parse error, including a null response or code, counts as no extra page.
                    if(responseResult.getCode().equals("200")){
                        mExtra=responseResult.getMore_info();
                        if(mExtra!=null){
                            hasExtra=true;
                        }else{
                            hasExtra=false;
                        }
                    }else{
                        hasExtra=false;
                    }
                } catch (Exception e) {
                    hasExtra=false;
                }
                // Sent after hasExtra is settled, so the handler sees the final value.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Message 0 runs onGetThemeListSuccess on the thread that created the activity, where views
     * may be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onGetThemeListSuccess();
                    break;
            }

        }

        ;
    };

    /**
     * Builds live and yugao first, then inserts the extra page at its index. For example, with
     * extra position 0 the list becomes [extra, live, yugao], live moves to 1 and yugao to 2. With
     * position 2 the extra page is appended and the defaults stay.
     */
    private void onGetThemeListSuccess() {
        mThemeListFragment=new ThemeListFragment(mThemeId);
        mYugaoFragment=new YugaoFragment(mThemeId);
        ArrayList<BaseFragment> fragments=new ArrayList<>();
        fragments.add(mThemeListFragment);
        fragments.add(mYugaoFragment);
        if(hasExtra){
            mExtraPosition=Integer.parseInt(mExtra.getPosition());
            mExtraFragment=new ExtraFragment(mExtra.getUrl());
            switch (mExtraPosition){
                case 0:
                    mLivePosition=1;
                    mYugaoPosition=2;
                    break;
                case 1:
                    mLivePosition=0;
                    mYugaoPosition=2;
                    break;
                case 2:
                    mLivePosition=0;
                    mYugaoPosition=1;
                    break;
            }
            fragments.add(mExtraPosition,mExtraFragment);
            // Replaces the injected extraRL, tv_extra and iv_point_extra fields with a newly
            // inflated tab row. The status methods then act on the row that is actually shown. The
            // row is added at the same index as the page, with zero width and weight 1.
            extraRL= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_themelist_extrarl,null);
            tv_extra= (TextView) extraRL.findViewById(R.id.tv_extra);
            iv_point_extra= (ImageView) extraRL.findViewById(R.id.iv_point_extra);
            tv_extra.setText(mExtra.getName());
            topLL.addView(extraRL,mExtraPosition,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1f));
            extraRL.setOnClickListener(this);
        }

        cb_themelist.setAdapter(new FragmentAdapter(this, getSupportFragmentManager(), fragments));
        // Keeps every page alive, 3 with the extra page and 2 without, so switching tabs does not
        // rebuild fragments.
        cb_themelist.getViewPager().setOffscreenPageLimit(hasExtra?3:2);
        // Without an extra page mExtraPosition stays 2, so the live tab opens first. The status
        // method is called explicitly because the pager starts at index 0, and moving to an index
        // that is already current may not report a selection.
        if(mExtraPosition==0){
            showExtraFragment();
            showExtraFragmentStatus();
        }else {
            showLiveFragment();
            showLiveFragmentStatus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results to the extra page's fragment.
        mExtraFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
