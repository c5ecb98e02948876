/*
 * Shows another user's profile: header details, up to three top contributors, and a paged list of
 * that user's posts, live entries and replays, with follow, chat, report, block, like and delete
 * actions. On creation and on each new intent it sends three separate HTTP requests. The detail
 * and contribution callbacks each set a flag, and checkAllGet ends the progress and the pull
 * indicator only after both have come back, while the post query ends them on its own. Within the
 * post list, pageNo and pageNum drive the paging, and currentMode decides whether a response
 * replaces or extends mDynamics and which pull indicator mHandler finishes. While the activity is
 * registered with EventBus, between afterOnCreate and onDestroy, changes to posts made on other
 * screens reach it as events.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.event.FollowEvent;
import com.bratetix.iuandroid.star258.entity.event.NotifyDynamicEntity;
import com.bratetix.iuandroid.star258.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iuandroid.star258.module.message.ChatActivity;
import com.bratetix.iuandroid.star258.module.ranking.ContributionListActivity;
import com.bratetix.iuandroid.star258.module.room.PlayLiveActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.dynamic.DynamicListResponse;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.ranklist.ContributionResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ReportDialog;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoDetailActivity extends BaseActivity {
    @Inject(R.id.tv_number)
    private TextView tv_number;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_more)
    private ImageView iv_more;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.tv_chat)
    private TextView tv_chat;
    @Inject(R.id.appbar)
    private AppBarLayout appbar;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.gridRL)
    private RelativeLayout gridRL;
    @Inject(R.id.listRL)
    private RelativeLayout listRL;
    @Inject(R.id.tv_cost)
    private TextView tv_cost;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.tv_costunit)
    private TextView tv_costunit;
    @Inject(R.id.tv_contribute)
    private TextView tv_contribute;
    @Inject(R.id.rv_contribution)
    private MyRecyclerView rv_contribution;

    /**
     * Created on the first delete tap and reused afterwards; its listener is replaced on every
     * show so it deletes the item that was tapped last.
     */
    private ConfirmDialog mConfirmDialog;
    /**
     * Report dialog for a single post, created lazily; unlike mReportPersonDialog it does not
     * enable the blacklist option.
     */
    private ReportDialog mReportDialog;
    /**
     * Id of the profile being shown, read from the "userid" extra; every detail, contribution,
     * post, follow, report and blacklist URL is built from it.
     */
    private String mUserId;
    private DynamicAdapter mDynamicAdapter;
    /**
     * Posts currently listed, in server order; a first item with an empty id and a non-empty
     * vod_id is a live entry, which canPullFoot counts separately.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    /**
     * Both layout managers are kept so changeMode can swap between them without rebuilding the
     * list or the adapter.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * True while the post list uses the three-column grid; the adapter reads it when picking view
     * types and item sizes, so it must change before the list rebinds.
     */
    private boolean isGrid = true;

    private HorizontalDividerItemDecoration linearDivider;
    private VerticalGridDividerItemDecoration girdDivider;

    /**
     * These three values also serve as mHandler message codes: a MODE_REFRESH message finishes a
     * pull indicator and a MODE_LOADMORE message redraws the header through showInfo.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Zero-based page index sent as "page"; a refresh resets it to 0 and a load-more derives it
     * from the number of items held.
     */
    private int pageNo = 0;

    /**
     * Page size sent as "num"; canPullFoot uses it to decide whether the last page came back full.
     */
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY for the first load, which ends with the progress overlay rather than a
     * pull indicator.
     */
    private int currentMode = MODE_QUERY;

    private ContributionAdapter mContributionAdapter;
    /**
     * At most three contributors; getContribution clears and refills this list on each successful
     * response.
     */
    private ArrayList<ContributionResponse.ContributionItem> mContributionItems;
    @Inject(R.id.rv_dynamic)
    private MyRecyclerView rv_dynamic;

    @Inject(R.id.contributionLL)
    private LinearLayout contributionLL;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;

    /**
     * Last parsed detail response; it stays null until the first detail request has parsed, and
     * the follow button and chat both read it.
     */
    private UserDetailResponse mUserInfo;

    /**
     * Set by the detail and contribution callbacks on success or failure; checkAllGet needs both
     * before it ends the loading state.
     */
    private boolean isUserInfoGet = false;
    private boolean isContributionGet = false;

    /**
     * Bound to the thread that creates the activity, so the header redraw and the pull-finish run
     * on that thread's looper whichever thread delivers the HTTP callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
                    // A pull-to-refresh finishes the header; load-more and the first query both
                    // finish the footer instead.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                case MODE_LOADMORE:
                    // Sent only after a detail response with code "200" has been parsed into
                    // mUserInfo, which showInfo reads.
                    showInfo();
                    break;
            }
        }
    };

    private ReportDialog mReportPersonDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_userinfodetail);
    }

    @Override
    protected void initViews() {
        // The cost unit and the contribution title combine fixed text with names from the stored
        // config, so they follow whatever names the server configured.
        tv_costunit.setText("个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_contribute.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        // Every clickable header view is routed to onClick, which dispatches on the view id.
        iv_back.setOnClickListener(this);

        iv_more.setOnClickListener(this);

        contributionLL.setOnClickListener(this);

        tv_follow.setOnClickListener(this);

        listRL.setOnClickListener(this);
        gridRL.setOnClickListener(this);

        tv_chat.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                // A pull from the top reloads everything; pageNo and currentMode are set before
                // queryDynamic because it reads pageNo when building the request and currentMode
                // in its callback.
                getUserInfo();
                getContribution();
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // Example with pageNum 15: 30 held items give page 2, the third page; a live entry
                // plus 30 posts gives 31 / 15 = 2 as well, thanks to integer division.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the app bar is fully expanded; pull-to-refresh is allowed
                // only then, so a downward drag while collapsed scrolls the bar instead.
                if (i == 0) {
                    pullView.setCanPullHead(true);
                } else {
                    pullView.setCanPullHead(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_follow:
                // mUserInfo is null until the detail request has parsed. A tap that arrives
                // earlier does nothing.
                if (mUserInfo == null) {
                    break;
                }
                // The follow state comes from the last detail response, so the button reflects the
                // server's state rather than the last local tap.
                if ("1".equals(mUserInfo.getIs_follow())) {
                    unFollowUser();
                } else {
                    followUser();
                }
                break;
            case R.id.iv_more:
                showMoreDialog();
                break;
            case R.id.tv_chat:
                toChatActivity();
                break;
            case R.id.contributionLL:
                toContributionList();
                break;
            // The flag is set to the opposite state first because changeMode toggles it: tapping
            // the grid button sets false, and changeMode then switches to grid and sets it true
            // again.
            case R.id.gridRL:
                isGrid = false;
                changeMode();
                break;
            // Same toggle trick: true here makes changeMode switch to the list layout and store
            // false.
            case R.id.listRL:
                isGrid = true;
                changeMode();
                break;
        }
    }

    /**
     * Chatting with yourself is refused with a toast; any exception thrown while comparing ids or
     * building the intent is swallowed, so the tap then does nothing.
     */
    private void toChatActivity() {
        try {
            if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
                showToastShort("您不能给自己发私信");
            } else {
                Intent intent = new Intent(UserInfoDetailActivity.this, ChatActivity.class);
                intent.putExtra("userinfo", mUserId);
                intent.putExtra("title", mUserInfo.getNickname());
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    private void showMoreDialog() {
        // The dialog is created once with the blacklist option on; the listener is set again on
        // every show.
        if (mReportPersonDialog == null) {
            mReportPersonDialog = new ReportDialog(UserInfoDetailActivity.this);
            mReportPersonDialog.setShowLaHei(true);
        }
        mReportPersonDialog.setListener(new ReportDialog.Listener() {
            @Override
            public void onReport(String dynamicid) {
                // Both actions use mUserId rather than the id the dialog passes back.
                reportPerson(mUserId);
            }

            @Override
            public void onLaHei(String userid) {
                laHeiPerson(mUserId);
            }
        });
        mReportPersonDialog.show();
    }

    private void toContributionList() {
        // The contribution list screen receives the shown user's id under the "userinfo" key.
        Intent intent = new Intent(this, ContributionListActivity.class);
        intent.putExtra("userinfo", mUserId);
        startActivity(intent);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mUserId = intent.getStringExtra("userid");
        // An empty or missing id finishes the activity, since every request needs the id in its
        // URL.
        if (TextUtils.isEmpty(mUserId)) {
            finish();
        }
    }

    /**
     * The activity can be reused for another user. The three loads run again for the new id, and
     * the posts start again from page 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userid");
        if (TextUtils.isEmpty(mUserId)) {
            finish();
        } else {
            pageNo = 0;
            currentMode = MODE_QUERY;
            // The progress overlay shown here is dismissed either by checkAllGet or by
            // queryDynamic in MODE_QUERY.
            showBbProgress();
            getContribution();
            getUserInfo();
            queryDynamic();
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration must come before any event can be handled and is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        // A stay time of 0 means the pull indicator is not held after a refresh finishes.
        pullView.setStayTime(0L);
        pullView.setPullableView(rv_dynamic);
        // The lists and adapters are created before the requests start, because the callbacks
        // write into mContributionItems and mDynamics and notify their adapters.
        initContributionList();
        initDynamicList();
        showBbProgress();
        getContribution();
        getUserInfo();
        queryDynamic();
        // The selection state matches the initial grid layout and the initial true value of
        // isGrid.
        gridRL.setSelected(true);
        listRL.setSelected(false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(this, mContributionItems);
        // A horizontal row of contributor avatars, measured to fit its content.
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(this, AutoMeasureLinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }

    /**
     * Runs after each of the two callbacks; only the second arrival ends the loading state, and
     * the flags are cleared so the next refresh waits for both again.
     */
    private void checkAllGet() {
        if (isUserInfoGet && isContributionGet) {
            stopRefresh();
            dismissBbProgress();
            isContributionGet = false;
            isUserInfoGet = false;
        }
    }

    /**
     * Asks for page 0 of the person's total ranking with num 3; whatever the server returns is
     * clamped to three items.
     */
    private void getContribution() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("page", "0");
        param.add("num", "3");
        param.add("id", mUserId);
        param.add("type", "total");
        String url = NetConfig.HOST + "v2/rankinglist/person" + "?";
        HttpUtils.getInstance().get(url, param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failed request still counts as arrived, so a network error cannot leave the
                // progress overlay or refresh header stuck.
                isContributionGet = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ContributionResponse> token = new TypeToken<ContributionResponse>() {
                    };
                    Type mType = token.getType();
                    ContributionResponse responseResult = gson.fromJson(result, mType);
                    // A response with any other code leaves the previous contributors in place; a
                    // parse failure is swallowed and also counts as arrived.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> records = responseResult.getData();
                        mContributionItems.clear();
                        if (records != null && records.size() != 0) {
                            int size = records.size();
                            // Example: 5 records give size 5, clamped to 3, so indexes 0 to 2 are
                            // copied; 2 records copy both.
                            if (size >= 3) {
                                size = 3;
                            }
                            for (int i = 0; i < size; i++) {
                                mContributionItems.add(records.get(i));
                            }
                        }
                        // Called even when the new list is empty, so stale avatars from an earlier
                        // load disappear.
                        mContributionAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                isContributionGet = true;
                checkAllGet();
            }
        });
    }

    /**
     * Copies the detail response onto a fresh UserInfo through userInfoTrans, so showInfo can use
     * the same getters as for the logged-in user.
     */
    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        return userInfoTrans(userInfo, userInfoResponse);
    }

    /**
     * Fills the header from mUserInfo; it must only run after a detail response with code "200"
     * has been stored there.
     */
    private void showInfo() {

        UserInfo userInfo = valueTrans(mUserInfo);
        tv_cost.setText(userInfo.getTotalcost());
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));

        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }

        if (userInfo.isLianghao()) {
            tv_numbertype.setText("靓号:");
        } else {
            tv_numbertype.setText("星辉号:");
        }

        tv_number.setText(userInfo.getUserNumber());
        tv_nick.setText(userInfo.getNickName());
        // No matching level row hides the badge but keeps its space, because the view is INVISIBLE
        // rather than GONE.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }

        // The vip time is in seconds and is scaled to milliseconds before being compared with the
        // current time in milliseconds; 0 or less hides the badge straight away.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS();
            if ((viptime - current) > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        tv_fannum.setText(String.valueOf(userInfo.getFannum()));
        tv_favnum.setText(String.valueOf(userInfo.getFavnum()));

        // Only the exact value "1" counts as followed; any other value shows the follow label.
        if (mUserInfo.getIs_follow().equals("1")) {
            tv_follow.setText("已关注");
        } else {
            tv_follow.setText("关注");
        }
    }

    /**
     * The parsed response replaces mUserInfo even when its code is not "200", so later reads see
     * that response.
     */
    private void getUserInfo() {
        String url = NetConfig.HOST + "v2/users/detail/" + mUserId + "?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                isUserInfoGet = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> token = new TypeToken<UserDetailResponse>() {
                    };
                    Type mType = token.getType();
                    mUserInfo = gson.fromJson(result, mType);
                    if (mUserInfo.getApi_code().equals("200")) {
                        // Sent through mHandler so showInfo runs on the handler's thread instead
                        // of inside the HTTP callback.
                        mHandler.sendEmptyMessage(MODE_LOADMORE);
                    } else {
                        showToastShort("" + mUserInfo.getApi_msg());
                    }
                } catch (Exception e) {
                }
                // Runs on success, on an error code and on a parse failure alike, so checkAllGet
                // always learns that the detail request finished.
                isUserInfoGet = true;
                checkAllGet();
            }
        });
    }

    /**
     * Finishes the header or footer through mHandler; which one depends on currentMode when the
     * message is handled.
     */
    private void stopRefresh() {
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Following yourself is refused locally before any request is sent.
     */
    private void followUser() {
        if (mUserId.equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
        } else {
            String url = NetConfig.HOST + "v2/follow/" + mUserId + "?";
            HttpUtils.getInstance().get(url, null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String result) {
                    try {
                        TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                        };
                        Type mType = typeToken.getType();
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, mType);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("关注成功");
                            // Other screens learn of the follow through a FollowEvent; the
                            // logged-in user's follow count is raised by one and the updated user
                            // object is posted as its own event.
                            EventBus.getDefault().post(new FollowEvent(mUserId, true));
                            UserInfo userInfo = App.getApp().getUserInfo();
                            userInfo.setFavnum(userInfo.getFavnum() + 1L);
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                            // Reloads the detail so that showInfo redraws the button label and
                            // counts from the server's new state.
                            getUserInfo();
                        } else {
                            showToastShort("操作失败");
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        }
    }

    /**
     * The mirror of followUser, but with no self-check; on success it lowers the logged-in user's
     * follow count by one, posts the unfollow event and reloads the detail.
     */
    private void unFollowUser() {
        String url = NetConfig.HOST + "v2/unfollow/" + mUserId + "?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type mType = typeToken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, mType);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("取消关注成功");
                        EventBus.getDefault().post(new FollowEvent(mUserId, false));
                        UserInfo userInfo = App.getApp().getUserInfo();
                        userInfo.setFavnum(userInfo.getFavnum() - 1L);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                        getUserInfo();
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void initDynamicList() {
        linearLayoutManager = new LinearLayoutManager(this);
        // The grid has three columns, matching the width / 3 cell size set in afterBindViewHolder.
        gridLayoutManager = new GridLayoutManager(this, 3);
        linearDivider = new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build();
        girdDivider = new VerticalGridDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build();
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(this, mDynamics);
        rv_dynamic.setLayoutManager(gridLayoutManager);
        rv_dynamic.setAdapter(mDynamicAdapter);

        rv_dynamic.addItemDecoration(linearDivider);
    }

    /**
     * Toggles between the two layouts: grid swaps to the linear manager and divider and selects
     * the list button, and list does the reverse; the adapter reads isGrid again when the list
     * rebinds.
     */
    public void changeMode() {
        if (isGrid) {
            isGrid = false;
            rv_dynamic.setLayoutManager(linearLayoutManager);
            rv_dynamic.removeItemDecoration(girdDivider);
            rv_dynamic.addItemDecoration(linearDivider);
            gridRL.setSelected(false);
            listRL.setSelected(true);

        } else {
            isGrid = true;
            rv_dynamic.setLayoutManager(gridLayoutManager);
            rv_dynamic.removeItemDecoration(linearDivider);
            rv_dynamic.addItemDecoration(girdDivider);
            gridRL.setSelected(true);
            listRL.setSelected(false);
        }

    }

    /**
     * Requests the page pageNo of pageNum items for mUserId; the callback uses currentMode as it
     * is when the response arrives.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("page", String.valueOf(pageNo));
        param.add("num", String.valueOf(pageNum));
        String url = NetConfig.HOST + "v2/post/list/" + mUserId + "?";
        HttpUtils.getInstance().get(url, param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Even on failure the footer state is recomputed from the items already held, and
                // the matching indicator or overlay is ended.
                pullView.setCanPullFoot(canPullFoot());
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefresh();
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<DynamicListResponse> token = new TypeToken<DynamicListResponse>() {
                    };
                    Type mType = token.getType();
                    DynamicListResponse responseResult = gson.fromJson(result, mType);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<DynamicListResponse.DynamicItem> records = responseResult.getData();
                        // Refresh and query replace the list, while load-more appends the new page
                        // after the items already held.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (records != null && records.size() != 0) {
                            mDynamics.addAll(records);
                        }
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // The first query and reloads after a delete end with the progress overlay; pull
                // actions end with their indicator.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefresh();
                }
                pullView.setCanPullFoot(canPullFoot());
            }
        });
    }

    /**
     * Returns true only when the last page looks full, meaning more pages may exist; an empty list
     * never offers load-more.
     */
    private boolean canPullFoot() {
        if (mDynamics == null || mDynamics.size() == 0) {
            return false;
        }
        // a leading live entry adds one item ahead of the full pages
        DynamicListResponse.DynamicItem item = mDynamics.get(0);
        if (TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getVod_id())) {
            // Example with pageNum 15: a live entry plus two full pages gives 31 items, 30 % 15 ==
            // 0, so the footer stays enabled. A live entry plus 14 posts gives 15 items, 14 % 15
            // != 0, so no more pages are offered.
            return ((mDynamics.size() - 1) % pageNum == 0 && mDynamics.size() > 1);
        } else {
            // Example with pageNum 15: 15 posts give 15 % 15 == 0, so load-more stays on; 20 posts
            // give 5, so it turns off.
            return (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0);
        }
    }

    /**
     * Each post can appear in one of six view types, chosen by isGrid and by which of id and
     * vod_id are set, and binding depends on that type.
     */
    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        // even types are grid cells, odd types list rows: 0/1 post, 2/3 live, 4/5 replay
        @Override
        public int getItemViewType(int position) {
            DynamicListResponse.DynamicItem item = getItem(position);
            return isGrid ?
                    (TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getVod_id())) ? 2 : (!TextUtils.isEmpty(item.getVod_id()) && !TextUtils.isEmpty(item.getId())) ? 4 : 0
                    : (TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getVod_id())) ? 3 : (!TextUtils.isEmpty(item.getVod_id()) && !TextUtils.isEmpty(item.getId())) ? 5 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            // Example: in grid mode an item with an empty id and a vod_id gets type 2 and the live
            // grid layout; in list mode the same item gets type 3.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
                    break;
            }
            return view;

        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {
            DynamicListResponse.DynamicItem item = getItem(position);
            DynamicListResponse.User user = item.getUser();
            if (isGrid) {
                // Grid cells are square and one third of the screen width, for example 360 x 360
                // pixels on a screen 1080 pixels wide.
                holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
                holder.itemView.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            } else {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // These flags pick which parts of the layout to fill, because each type's layout
            // contains only some of the holder's views.
            boolean showavatar = false;
            boolean showcomment = false;
            boolean showviewer = false;
            boolean showcontent = false;

            switch (getItemViewType(position)) {
                case 0:
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                case 1:
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                    break;
                case 2:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 3:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 4:
                    showavatar = false;
                    showcomment = true;
                    showcontent = false;
                    showviewer = true;
                    break;
                case 5:
                    showavatar = true;
                    showcomment = true;
                    showcontent = true;
                    showviewer = true;
                    break;
            }

            if (showcontent) {
                String content = item.getContent();
                if (TextUtils.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                }
            }

            // Author details appear only in list rows for posts and replays; the gender value "1"
            // selects the boy icon and any other value the girl icon.
            if (showavatar) {

                holder.tv_nick.setText(user.getNickname());
                if ("1".equals(user.getGender())) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                // created_at is in seconds and is scaled to milliseconds for formatting.
                long time = item.getCreated_at() * 1000L;
                holder.tv_time.setText(DateUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));

                // Here both sides are in seconds: the current time in milliseconds is divided by
                // 1000 before comparing, unlike the header check in showInfo.
                long viptime = user.getVip_util();
                if (viptime > 0) {
                    long current = DateUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }

                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }

            }

            // A new click listener is attached on every bind, so a recycled view always acts on
            // the item it currently shows.
            if (showcomment) {
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                holder.zanLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zan(item);
                    }
                });
                // The author sees a delete icon that opens the confirm dialog; anyone else sees a
                // more icon that opens the report dialog for the post id.
                if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
                    holder.iv_more.setImageResource(R.drawable.delete);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item);
                        }
                    });
                } else {
                    holder.iv_more.setImageResource(R.drawable.more_gray);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreDialog(item.getId());
                        }
                    });
                }

            }

            if (showviewer) {
                holder.tv_viewer.setText(item.getView_num());
            }

            switch (getItemViewType(position)) {
                case 0:
                    // The grid post cell shows the first thumbnail only. A post with no thumbnails
                    // shows no picture.
                    ArrayList<String> gridThumbs = item.getImgs_thumb();
                    if (gridThumbs != null && gridThumbs.size() != 0) {
                        ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(gridThumbs.get(0)));
                    } else {
                        holder.iv_photo.setImageDrawable(null);
                    }
                    break;
                case 1:
                    // Builds the list of large and thumbnail pairs passed to the photo viewer;
                    // each index of imgs needs a matching index in imgs_thumb, or the get throws.
                    ArrayList<String> larges = item.getImgs();
                    ArrayList<LargePhotoFragment.Imag> imgs = new ArrayList<>();
                    if (larges != null) {
                        for (int i = 0; i < larges.size(); i++) {
                            LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
                            imag.setLarge(larges.get(i));
                            imag.setThum(item.getImgs_thumb().get(i));
                            imgs.add(imag);
                        }
                    }
                    View.OnClickListener onimageclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (imgs != null) {
                                Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                                // Each of the nine image views maps to a start index, iv_img1 to 0
                                // through iv_img9 to 8, and the whole list is always passed.
                                switch (view.getId()) {
                                    case R.id.iv_img1:
                                        intent.putExtra("position", 0);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img2:
                                        intent.putExtra("position", 1);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img3:
                                        intent.putExtra("position", 2);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img4:
                                        intent.putExtra("position", 3);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img5:
                                        intent.putExtra("position", 4);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img6:
                                        intent.putExtra("position", 5);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img7:
                                        intent.putExtra("position", 6);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img8:
                                        intent.putExtra("position", 7);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img9:
                                        intent.putExtra("position", 8);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                }
                            }
                        }
                    };


                    // A null or empty thumbnail list counts as zero images.
                    int imgsize = 0;
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    if (thumbs == null || thumbs.size() == 0) {
                        imgsize = 0;
                    } else {
                        imgsize = thumbs.size();
                    }
                    ImageView[] imageViews = new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3, holder.iv_img4,
                            holder.iv_img5, holder.iv_img6, holder.iv_img7, holder.iv_img8, holder.iv_img9};
                    int i;
                    for (i = 0; i < imgsize; i++) {
                        ImageUtil.showUrl(getContext(), imageViews[i], 150, 150, NetConfig.getImageUrl(thumbs.get(i)));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Each image is a third of the screen width minus 20 dp, for example (1080
                        // - 60) / 3 = 340 pixels when 20 dp is 60 pixels.
                        imageViews[i].getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }
                    // Unused slots in a partly filled row of three stay INVISIBLE so the row keeps
                    // its width, and every other unused slot is GONE. Examples: 2 images hide slot
                    // 2 and remove 3 to 8; 5 images hide slot 5 and remove 6 to 8; 3 or 6 images
                    // remove every remaining slot; 0 images hide slots 0 to 2 and remove the rest.
                    for (i = imgsize; i < 9; i++) {
                        if (imgsize < 3 && i < 3 || imgsize < 6 && imgsize > 3 && i < 6 || imgsize < 9 && imgsize > 6 && i < 9) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        // Clearing the listener stops a recycled slot from opening the viewer for
                        // an image it no longer shows.
                        imageViews[i].setOnClickListener(null);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Live and replay cells show the author's live banner, not an image of the
                    // post.
                    ImageUtil.showUrl(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }

            // Posts and replays open the detail screen; live entries open the live room.
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                case 4:
                case 5:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A replay cannot open while a watch or play live activity is anywhere
                            // in the app's activity stack; classes are matched by simple name, and
                            // plain posts skip this check.
                            if ((!TextUtils.isEmpty(item.getVod_id()) && !TextUtils.isEmpty(item.getId()))) {//回放动态
                                for (Activity activity : App.getApp().getActivityStack()) {
                                    if (activity.getClass().getSimpleName().equals(WatchLiveActivity.class.getSimpleName()) ||
                                            activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())) {
                                        showToastShort("请先退出当前直播间");
                                        return;
                                    }
                                }
                            }
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                case 3:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joining a live entry is refused under the same rule, so that only
                            // one live room is open at a time.
                            for (Activity activity : App.getApp().getActivityStack()) {
                                if (activity.getClass().getSimpleName().equals(WatchLiveActivity.class.getSimpleName()) ||
                                        activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())) {
                                    showToastShort("请先退出当前直播间");
                                    return;
                                }
                            }
                            Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                            // The room is chosen by the author's haoma value, not by the item's
                            // own id.
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
            }


        }

    }

    /**
     * Views are injected by id from whichever of the six layouts was inflated; the binder touches
     * only the fields that its type's flags select.
     */
    private class DynamicHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;

        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;

        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        @LibRecInject(R.id.iv_more)
        public ImageView iv_more;

        @LibRecInject(R.id.tv_content)
        public TextView tv_content;

        @LibRecInject(R.id.tv_comment)
        public TextView tv_comment;

        @LibRecInject(R.id.tv_zan)
        public TextView tv_zan;

        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;

        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;

        @LibRecInject(R.id.iv_photo)
        public ImageView iv_photo;

        @LibRecInject(R.id.zanLL)
        public LinearLayout zanLL;

        @LibRecInject(R.id.iv_img1)
        private ImageView iv_img1;
        @LibRecInject(R.id.iv_img2)
        private ImageView iv_img2;
        @LibRecInject(R.id.iv_img3)
        private ImageView iv_img3;
        @LibRecInject(R.id.iv_img4)
        private ImageView iv_img4;
        @LibRecInject(R.id.iv_img5)
        private ImageView iv_img5;
        @LibRecInject(R.id.iv_img6)
        private ImageView iv_img6;
        @LibRecInject(R.id.iv_img7)
        private ImageView iv_img7;
        @LibRecInject(R.id.iv_img8)
        private ImageView iv_img8;
        @LibRecInject(R.id.iv_img9)
        private ImageView iv_img9;

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        public DynamicHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Binds each of the up to three contributors to a single avatar built from the consumer's id
     * and avatar update time.
     */
    private class ContributionAdapter extends BaseAdapter<NearHolder, ContributionResponse.ContributionItem> {

        public ContributionAdapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
            return view;
        }

        @Override
        protected NearHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new NearHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(NearHolder holder, int position) {
            final ContributionResponse.User user = getItem(position).getConsumer();
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
        }
    }

    /**
     * Holds only the avatar of a contributor cell.
     */
    private class NearHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        public NearHolder(View itemView) {
            super(itemView);
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds a list of image paths for one post; an empty path shows a blank cell that opens the
     * post, and any other path opens the photo viewer at that index.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {

        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicListResponse.DynamicItem item) {
            super(context, datas);
            mDynamic = item;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
            return view;
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {
            // Uses the same third-of-width minus 20 dp height as the nine-image grid in the list
            // rows.
            holder.itemView.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;
            if (TextUtils.isEmpty(getItem(position))) {
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                        intent.putExtra("dynamic", mDynamic);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                        // Passes the post's large image paths along with an extra boolean flag,
                        // which sets this path apart from the list row's image click.
                        intent.putExtra("position", position);
                        intent.putExtra("list", mDynamic.getImgs());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    private void showDeleteDialog(final DynamicListResponse.DynamicItem item) {
        // The title and tip are set only on creation; later calls reuse the dialog as it is.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setTitle("温馨提示");
            mConfirmDialog.setTip("确定要删除这条动态吗?");
        }
        // Set on every call so the confirm deletes the item whose delete icon was tapped last.
        mConfirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                delete(item);
            }
        });
        mConfirmDialog.show();
    }

    private void delete(final DynamicListResponse.DynamicItem item) {
        // Deletes by post id and handles the result like the other actions: a toast on network
        // error, an error code or a parse failure.
        String url = NetConfig.HOST + "v2/post/delete/" + item.getId() + "?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type mType = typeToken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, mType);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        // The item is removed by equality with the tapped object, then the posts
                        // reload from page 0 so the page boundaries match the server again.
                        mDynamics.remove(item);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                        pageNo = 0;
                        currentMode = MODE_QUERY;
                        queryDynamic();
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Opens the report dialog for one post; the id captured here is reported, not the one the
     * dialog passes back.
     */
    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null) {
            mReportDialog = new ReportDialog(UserInfoDetailActivity.this);
        }
        mReportDialog.setListener(new ReportDialog.Listener() {
            @Override
            public void onReport(String id) {
                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    /**
     * Likes a post and, on success, raises its local like count by one and redraws, without
     * reloading from the server.
     */
    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        String url = NetConfig.HOST + "v2/post/star/" + dynamic.getId() + "?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type mType = typeToken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, mType);
                    if (responseResult.getApi_code().equals("200")) {
                        // The change goes into the held item itself, so it stays until the next
                        // refresh or a refresh event replaces the count.
                        int count = dynamic.getLike_num();
                        count++;
                        dynamic.setLike_num(count);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                        showToastShort("点赞成功");
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Reports a post by id; the server's api_msg is shown as a toast whenever the code is not
     * "200".
     */
    private void report(final String dynamicid) {
        String url = NetConfig.HOST + "v2/report/post/" + dynamicid + "?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type mType = typeToken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, mType);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("举报成功");
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }


    /**
     * Reporting yourself is refused locally; otherwise it works like report, but against the
     * person endpoint.
     */
    private void reportPerson(final String userid) {
        if (userid.equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能举报自己");
        } else {
            String url = NetConfig.HOST + "v2/report/person/" + userid + "?";
            HttpUtils.getInstance().get(url, null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String result) {
                    try {
                        TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                        };
                        Type mType = typeToken.getType();
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, mType);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("举报成功");
                        } else {
                            showToastShort(responseResult.getApi_msg());
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        }
    }

    /**
     * Blocking yourself is refused locally; otherwise the user is added to the blacklist, with the
     * same toasts as the other actions.
     */
    private void laHeiPerson(final String userid) {
        if (userid.equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能拉黑自己");
        } else {
            String url = NetConfig.HOST + "v2/blacklist/add/" + userid + "?";
            HttpUtils.getInstance().get(url, null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String result) {
                    try {
                        TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                        };
                        Type mType = typeToken.getType();
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, mType);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("拉黑成功");
                        } else {
                            showToastShort(responseResult.getApi_msg());
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        }
    }

    /**
     * The refresh tag copies the like and comment counts into every held item with the same id. The
     * add tag starts a full pull-to-refresh. A live entry, whose id is empty, is skipped in the
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEntity notifyEntify) {
        DynamicListResponse.DynamicItem dynamicItem = notifyEntify.getDynamicItem();
        switch (notifyEntify.getTag()) {
            case NotifyDynamicEntity.TAG_REFRESH:
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(dynamicItem.getId())) {
                        item.setLike_num(dynamicItem.getLike_num());
                        item.setComment_num(dynamicItem.getComment_num());
                    }
                }
                // Calls notifyDataSetChanged directly because ThreadMode.MAIN already delivers the
                // event on the main thread.
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case NotifyDynamicEntity.TAG_ADD:
                // Starts a pull from the top, so a newly added post loads along with a full
                // refresh.
                pullView.autoHead();
                break;
        }
    }
}
