/*
 * Shows two FanFavListFragment pages, built with modes 0 and 1, in a swipe view with two tab
 * labels, a sliding underline and a search box. A tab click moves the pager, and a page change
 * updates which tab is selected, so the tabs follow both clicks and swipes. A search action shows
 * a UserListFragment with the typed key inside the frame layout through the app's FragmentManager,
 * and clearing the field hides it again.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.module.user.FanFavListFragment;
import com.bratetix.iuandroid.star258.module.user.UserListFragment;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class MyFriendListActivity extends BaseActivity {
    @Inject(R.id.tv_fan)
    private TextView tv_fan;
    @Inject(R.id.tv_fav)
    private TextView tv_fav;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;
    @Inject(R.id.underline)
    private View underline;
    @Inject(R.id.et_search)
    private EditText et_search;


    /**
     * Manages the search overlay in R.id.framelayout. It is created in afterOnCreate, so the
     * search callbacks depend on that having run.
     */
    private FragmentManager mFragmentManager;

    /**
     * Created on the first search and reused afterwards, with each search replacing its key.
     */
    private UserListFragment mUserListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myfriend);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still happens.
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field hides the results. Typing a new key does not refresh them
                // until search is pressed again.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    hideSearchResult();
                }
            }
        });
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset is page position plus swipe fraction, scaled by getViewDistX(tv_fav,
                // tv_fan). For example, position 0 at offset 0.25 gives 0.25, a quarter of that
                // distance, and a fully settled page 1 gives the whole distance.
                float now = position + positionOffset;
                underline.setTranslationX(DisplayUtil.getViewDistX(tv_fav, tv_fan) * now);
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 change the highlight, one for each of the two pages.
                switch (position) {
                    case 0:
                        onFanSelected();
                        break;
                    case 1:
                        onFavSelected();
                        break;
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_fan:
                // A tab click only moves the pager. The highlight is set by onPageSelected, not
                // here.
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_fav:
                cb_banner.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);

        ArrayList<FanFavListFragment> fragments = new ArrayList<>();
        FanFavListFragment fan = new FanFavListFragment(0);
        FanFavListFragment fav = new FanFavListFragment(1);
        fragments.add(fan);
        fragments.add(fav);

        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // A limit of 2 keeps both fragments in memory, so neither page is destroyed when it
        // scrolls off screen.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.setCurrentItem(0);
        // The highlight is set directly so that tv_fan starts selected, matching page 0.
        onFanSelected();
    }

    private void showSearchResult() {
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(0);
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    private void hideSearchResult() {
        mFragmentManager.hideFragment(mUserListFragment);
    }

    private void onFanSelected() {
        tv_fan.setSelected(true);
        tv_fav.setSelected(false);
    }

    private void onFavSelected() {
        tv_fan.setSelected(false);
        tv_fav.setSelected(true);
    }

    /**
     * A typed subclass only. All paging behaviour comes from BaseFragmentAdapter.
     */
    private class Adapter extends BaseFragmentAdapter<FanFavListFragment> {

        public Adapter(Context context, android.support.v4.app.FragmentManager fm, ArrayList<FanFavListFragment> fragments) {
            super(context, fm, fragments);
        }
    }


}
