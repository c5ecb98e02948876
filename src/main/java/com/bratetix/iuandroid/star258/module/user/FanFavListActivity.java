/*
 * Hosts a list of either the user's fans or the people they follow, chosen by the intent's "type"
 * extra (0 fans, 1 follows, 0 when the extra is missing). type is read in onGetIntent. initViews
 * uses it to pick the title, and afterOnCreate passes it in the arguments of a new
 * FanFavListFragment, which it shows in the framelayout container.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class FanFavListActivity extends BaseActivity {

    @Inject(value = R.id.iv_back)
    private ImageView iv_back;

    @Inject(value = R.id.tv_title)
    private TextView tv_title;

    private int type = 0;//0 fan,1 fav

    private FragmentManager mFragmentManager;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_fanfavlist);
    }

    @Override
    protected void initViews() {
        // Any value other than 0 or 1 leaves the title text unchanged.
        switch (type) {
            case 0:
                tv_title.setText("我的粉丝");
                break;
            case 1:
                tv_title.setText("关注的人");
                break;
        }
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        FanFavListFragment fanFavListFragment = new FanFavListFragment();
        // The type is passed under "type", the key that FanFavListFragment.onGetArguments reads.
        Bundle b = new Bundle();
        b.putInt("type", type);
        fanFavListFragment.setArguments(b);
        mFragmentManager.showFragment(fanFavListFragment);
    }
}
