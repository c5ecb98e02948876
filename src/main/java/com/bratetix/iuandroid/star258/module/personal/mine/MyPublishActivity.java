/*
 * Hosts the current user's own dynamics list in a fragment inside R.id.framelayout and switches
 * that list between grid and list display. The fragment is created once, with the logged-in user's
 * id, and handed to the fragment manager set up in afterOnCreate. The mode button asks the
 * fragment to change mode and flips isGrid so that the icon matches.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class MyPublishActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_mode)
    private ImageView iv_mode;
    private FragmentManager mFragmentManager;

    private DynamicListFragment mDynamicListFragment;
    /**
     * Starts false, matching the gridmode icon assumed at launch; it tracks the fragment's mode
     * only through changeMode calls made here.
     */
    private boolean isGrid=false;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mypublish);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mode:
                // Without a fragment the tap is ignored, so isGrid and the icon never drift from
                // the fragment's mode.
                if (mDynamicListFragment != null) {
                    mDynamicListFragment.changeMode();
                    if (isGrid) {
                        isGrid = false;
                        // The icon offers the other mode: in list mode it shows gridmode, and in
                        // grid mode it shows listmode.
                        iv_mode.setImageResource(R.drawable.gridmode);
                    }else {
                        isGrid=true;
                        iv_mode.setImageResource(R.drawable.listmode);
                    }
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDynamicListFragment();
    }

    private void showDynamicListFragment() {
        if (mDynamicListFragment == null) {
            // Built with the id of the user currently held by the app, so the list shows only that
            // user's posts.
            mDynamicListFragment = new DynamicListFragment(App.getApp().getUserInfo().getUserid());
        }

        mFragmentManager.showFragment(mDynamicListFragment);
    }
}
