/*
 * Shows the results of a search by hosting a UserListFragment in the frame layout. The
 * SearchParams read from the intent under "searchkey" are passed to the fragment as an argument
 * under the same key when it is shown.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.entity.SearchParams;

public class SearchResultActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    private UserListFragment mUserListFragment;
    private FragmentManager mFragmentManager;
    private SearchParams mParams;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_searchresult);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // Stays null if the intent carries no such extra, and is passed on unchanged.
        mParams = (SearchParams) intent.getSerializableExtra("searchkey");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showSearchResult();
    }

    private void showSearchResult() {
        // The fragment is created only once, but its arguments are set again each time this runs.
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(1);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchkey", mParams);
        mUserListFragment.setArguments(bundle);
        mFragmentManager.showFragment(mUserListFragment);
    }
}
