/*
 * Shows one ranking list filtered by a tag fetched from the server, with a switch between a send
 * list and a receive list, each a lazily created RankListFragment in a child fragment container.
 * afterOnCreate sets up the container and starts the tag request. A successful response fills
 * mTags, selects the first tag and posts message 0 to mHandler, which updates the tag label and
 * shows the list for the current mode. The constructor's type picks both the request path and the
 * number each RankListFragment is built with. Choices made in the two popups rerun the same path
 * through the handler or the select methods.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.ranklist.TagListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;

public class EventListFragment extends BaseFragment {
    @Inject(R.id.typeLL)
    private LinearLayout typeLL;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    @Inject(R.id.tagLL)
    private LinearLayout tagLL;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;

    private FragmentManager mFragmentManager;

    final private int MODE_SEND = 0;
    final private int MODE_RECEIVE = 1;
    /**
     * Starting in MODE_SEND means the first loaded tag shows the send list.
     */
    private int currentMode = MODE_SEND;

    private RankListFragment mSendListFragment;
    private RankListFragment mReceiveListFragment;

    private TagListPop mTagListPop;
    private SendReceivePop mSendReceivePop;

    private ArrayList<TagListResponse.Tag> mTags;
    private TagListResponse.Tag mSelectedTag;

    /**
     * Values for type. An unset int field is 0, so the no-argument constructor leaves type at
     * GIFT.
     */
    public static final int GIFT = 0;
    public static final int EVENT = 1;

    private int type;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_eventlist);
    }

    public EventListFragment(){

    }

    /**
     * The type is kept only in a field, not in the arguments bundle, so an instance rebuilt
     * through the no-argument constructor has type 0, which is GIFT.
     */
    @SuppressLint("ValidFragment")
    public EventListFragment(int type){
        this.type = type;
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        typeLL.setOnClickListener(this);
        tagLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.typeLL:
                showSendReceivePop();
                break;
            case R.id.tagLL:
                showTagListPop();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The container must exist before getTagList, because a successful response leads to
        // showChildFragment on it.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showBbProgress();
        getTagList();
    }

    /**
     * Does nothing until a tag has loaded, so currentMode keeps its earlier value. The fragment is
     * built once, with 6 for the EVENT type and 8 otherwise; later calls only retag it and show it
     * again.
     */
    private void selectSendList() {
        if (mSelectedTag != null) {
            if(mSendListFragment == null){
                if(type == 1){
                    mSendListFragment = new RankListFragment(6);
                }else
                mSendListFragment = new RankListFragment(8);
            }
            mSendListFragment.setTag(mSelectedTag.getGift_id());
            mFragmentManager.showChildFragment(mSendListFragment);
            currentMode = MODE_SEND;
        }
    }

    /**
     * Mirrors selectSendList, but builds with 5 for EVENT and 7 otherwise, and records
     * MODE_RECEIVE.
     */
    private void selectReceiveList() {
        if (mSelectedTag != null) {
            if(mReceiveListFragment == null){
                if(type == 1){
                    mReceiveListFragment = new RankListFragment(5);
                }else
                mReceiveListFragment = new RankListFragment(7);
            }
            mReceiveListFragment.setTag(mSelectedTag.getGift_id());
            mFragmentManager.showChildFragment(mReceiveListFragment);
            currentMode = MODE_RECEIVE;
        }
    }

    private void getTagList() {
        // Each call replaces mTags with a fresh list, and the tag popup is handed this list object
        // when it is first built.
        mTags = new ArrayList<>();
        String api = "rankinglist/giftstarlist?";
        // EVENT uses a different path; either path is appended to the host and a version segment.
        if(type==1){
            api = "rankinglist/activitygiftlist?";
        }
        HttpUtils.getInstance().get(NetConfig.HOST+"v2/"+api, null, new HttpListener() {
            @Override
            public void onHttpSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    TagListResponse response = gson.fromJson(s, TagListResponse.class);
                    // State changes only on a 200 code with a non-empty list. A parse failure,
                    // another code or an empty list just closes the progress indicator, leaving no
                    // tag selected and no list shown.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<TagListResponse.Tag> tags = response.getData();
                        if (tags != null && tags.size() != 0) {
                            mTags.addAll(tags);
                            mSelectedTag = mTags.get(0);
                            // The view updates go through mHandler, so they run on the thread that
                            // created it rather than inside the HTTP callback.
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {

                }
                dismissBbProgress();
            }

            @Override
            public void onException(Throwable throwable) {
                dismissBbProgress();
            }
        });
    }

    // message 0: the selected tag changed, refresh the tag text and the current list
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_tag.setText(mSelectedTag.getGift_name());
                    if(currentMode==MODE_SEND){
                        selectSendList();
                    }else{
                        selectReceiveList();
                    }
                    break;
            }
        }
    };

    private void showSendReceivePop(){
        if (mSendReceivePop == null) {
            mSendReceivePop = new SendReceivePop(getActivity());
            mSendReceivePop.setListener(new SendReceivePop.Listener() {
                @Override
                public void onSelected(int selected) {
                    // Index 0 from the popup means the send list; any other index means the
                    // receive list.
                    if (selected == 0) {
                        selectSendList();
                        tv_send.setText("土豪榜");
                    } else {
                        selectReceiveList();
                        tv_send.setText("明星榜");
                    }
                }
            });
        }
        mSendReceivePop.showAsDropDown(tv_send);
    }

    private void showTagListPop() {
        if (mTagListPop == null) {
            // The popup is built once and keeps the mTags list it was given; the index it reports
            // is looked up in that same list.
            mTagListPop = new TagListPop(getActivity());
            mTagListPop.setTags(mTags);
            mTagListPop.setListener(new TagListPop.Listener() {
                @Override
                public void onSelected(int selected) {
                    // Reuses message 0 from the initial load, so the list for the current mode is
                    // refreshed with the new tag.
                    mSelectedTag = mTags.get(selected);
                    mHandler.sendEmptyMessage(0);
                }
            });
        }
        mTagListPop.showAsDropDown(tv_send);
    }
}
