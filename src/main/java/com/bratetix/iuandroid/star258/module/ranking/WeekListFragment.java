/*
 * Switches between two rank lists inside the framelayout container using two tab labels, and
 * starts on the send list. Each RankListFragment is created on its first selection and then
 * reused, and the selected state of tv_send and tv_receive follows the list being shown.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class WeekListFragment extends BaseFragment {

    @Inject(R.id.tv_send)
    private TextView tv_send;

    @Inject(R.id.tv_receive)
    private TextView tv_receive;

    private FragmentManager mFragmentManager;
    private RankListFragment mSendListFragment;
    private RankListFragment mReceiveListFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_weeklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Click IDs other than the two tabs are ignored.
        switch (view.getId()) {
            case R.id.tv_send:
                selectSendList();
                break;
            case R.id.tv_receive:
                selectReceiveList();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The child manager must exist before selectSendList runs, because that method uses it to
        // show the first list.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        selectSendList();
    }

    private void selectSendList() {
        tv_send.setSelected(true);
        tv_receive.setSelected(false);
        // Lazy creation keeps one instance per tab, so switching back shows the existing fragment
        // rather than a new one.
        if (mSendListFragment == null) {
            mSendListFragment = new RankListFragment(3);
        }
        mFragmentManager.showChildFragment(mSendListFragment);
    }

    private void selectReceiveList() {
        tv_send.setSelected(false);
        tv_receive.setSelected(true);
        if (mReceiveListFragment == null) {
            mReceiveListFragment = new RankListFragment(4);
        }
        mFragmentManager.showChildFragment(mReceiveListFragment);
    }
}
