/*
 * Shows one contribution or gift ranking, chosen by the integer type, in a pull-to-refresh
 * RecyclerView, and lets the user follow or unfollow the people listed. afterOnCreate sets the
 * page size from the type, builds the list and runs the first query. Pull gestures, setTag and
 * notifyUser reset pageNo and currentMode and call getList again, whose callback merges results
 * into mUsers, the list the adapter displays. currentMode decides whether results replace or
 * extend mUsers and which loading indicator is closed. Follow changes made here, or delivered as a
 * FollowEvent, update is_follow on matching users in mUsers, with the EventBus registration
 * lasting from onCreate to onDestroy.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.event.FollowEvent;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.ranklist.ContributionResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankListFragment extends BaseFragment {

    /**
     * These codes select the endpoint and query parameters in getList, the page size in
     * afterOnCreate, and whether a row shows the consumer or the receiver of each item.
     */
    public static final int DAYRANK = 0;//日贡献榜
    public static final int MONTHRANK = 1;//月贡献榜
    public static final int TOTALRANK = 2;//总贡献榜
    public static final int WEEKSENDRANK = 3;//本周送礼物榜
    public static final int WEEKRECEIVERANK = 4;//本周礼物榜
    public static final int EVENTRECEIVERANK = 5;//活动礼物榜
    public static final int EVENTSENDRANK = 6;//活动送礼物榜
    public static final int GIFTRECEIVERANK = 7;//礼物之星收礼榜
    public static final int GIFTSENDRANK = 8;//礼物之星送礼榜

    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    private Adapter mAdapter;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Sent as the gid parameter for the event and gift-star ranks (codes 5 to 8); setTag replaces
     * it and reloads.
     */
    private String tag;//礼物id
    /**
     * Id whose day, month or total ranking is requested; when empty, getList falls back to the
     * logged-in user's id.
     */
    private String mUserId;
    /**
     * Set by the type constructor or by the "type" argument in onGetArguments, then read by
     * getList, the adapter and the follow methods.
     */
    private int type;
    /**
     * Zero-based page index sent as "page"; it is reset to 0 on refresh and recomputed from the
     * list size on load-more.
     */
    private int pageNo = 0;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * MODE_QUERY is a full reload shown with the progress dialog, MODE_REFRESH a pull-down and
     * MODE_LOADMORE a pull-up; getList's callback reads it to clear or append and to pick which
     * indicator to close.
     */
    private int currentMode = MODE_QUERY;

    /**
     * Rows requested per page: afterOnCreate sets 15 for the per-user ranks and 100 for the
     * others, and the value 100 also turns load-more off in getList.
     */
    private int pageNum = 15;

    /**
     * Closes pullView's header or footer spinner on message 0; stopRefreshOrLoad sends it, so the
     * PullLayout calls run on the thread that created this Handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The header is closed only after a pull-down; anything else closes the
                    // footer, which in practice means load-more, because a query closes the
                    // progress dialog instead of posting here.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    public RankListFragment() {
    }

    /**
     * Takes the type directly; a fragment rebuilt by the system goes through the no-argument
     * constructor, and then type comes only from the arguments bundle.
     */
    @SuppressLint("ValidFragment")
    public RankListFragment(int type) {
        this.type = type;
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_ranklist);

    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Pull-down restarts at page 0, and MODE_REFRESH makes the callback clear the list
                // before adding the new rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index comes from the rows already held: with pageNum 15 and 30
                // rows, pageNo becomes 2, the third page. A partial last page is not requested
                // again, because getList turns the footer off when the size is not a multiple of
                // pageNum.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getList();
            }
        });
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        // With a bundle, its "type" (0, DAYRANK, when the key is missing) replaces the constructor
        // value, and "userinfo" holds a user id string.
        if (bundle != null) {
            type = bundle.getInt("type");
            mUserId = bundle.getString("userinfo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onFollowChanged receives FollowEvents
        // while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        // Per-user ranks page 15 rows at a time with an automatic footer, while the weekly, event
        // and gift ranks load one block of 100 and cannot be pulled up. An unknown type matches no
        // case and keeps pageNum 15 and the default footer settings.
        switch (type) {
            case RankListFragment.DAYRANK:
            case RankListFragment.MONTHRANK:
            case RankListFragment.TOTALRANK:
                pageNum = 15;
                pullView.setNeedAutoFooter(true);
                break;
            case RankListFragment.WEEKSENDRANK:
            case RankListFragment.WEEKRECEIVERANK:
            case RankListFragment.EVENTRECEIVERANK:
            case RankListFragment.EVENTSENDRANK:
            case RankListFragment.GIFTRECEIVERANK:
            case RankListFragment.GIFTSENDRANK:
                pageNum = 100;
                pullView.setCanPullFoot(false);
                pullView.setNeedAutoFooter(false);
                break;
        }

        // initList must run first, because getList's callback writes into mUsers and the adapter;
        // currentMode is still MODE_QUERY, so that callback closes the progress dialog shown just
        // before.
        initList();
        showBbProgress();
        getList();
    }

    private void initList() {
        // The adapter is handed this same list object, so clear and addAll in getList change what
        // it shows after a notify.
        mUsers = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);

        // 分割线
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div).build());

    }

    private void getList() {

        // Every case of the switch below sets its own endpoint, so this value remains only for an
        // unknown type.
        String api = "rankinglist/person?";

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        // Day, month and total share one endpoint and differ only in "type"; the event and
        // gift-star ranks send tag as gid, with "receiver" or "sender" as type.
        switch (type) {
            case DAYRANK:
                api = "rankinglist/person?";
                // TextUtils.isEmpty is true for both null and "", and either one falls back to the
                // logged-in user's id.
                if (TextUtils.isEmpty(mUserId)) {
                    params.add("id", App.getApp().getUserInfo().getUserid());
                } else {
                    params.add("id", mUserId);
                }
                params.add("type", "day");
                break;
            case MONTHRANK:
                api = "rankinglist/person?";
                if (TextUtils.isEmpty(mUserId)) {
                    params.add("id", App.getApp().getUserInfo().getUserid());
                } else {
                    params.add("id", mUserId);
                }
                params.add("type", "month");
                break;
            case TOTALRANK:
                api = "rankinglist/person?";
                if (TextUtils.isEmpty(mUserId)) {
                    params.add("id", App.getApp().getUserInfo().getUserid());
                } else {
                    params.add("id", mUserId);
                }
                params.add("type", "total");
                break;
            case WEEKSENDRANK:
                api = "rankinglist/platform?";
                params.add("type", "week");
                break;
            case WEEKRECEIVERANK:
                api = "rankinglist/plateformreceive?";
                params.add("type", "week");
                break;
            case EVENTRECEIVERANK:
                api = "rankinglist/activitygiftrank?";
                params.add("gid", tag);
                params.add("type", "receiver");
                break;
            case EVENTSENDRANK:
                api = "rankinglist/activitygiftrank?";
                params.add("gid", tag);
                params.add("type", "sender");
                break;
            case GIFTRECEIVERANK:
                api = "rankinglist/giftstarrank?";
                params.add("gid", tag);
                params.add("type", "receiver");
                break;
            case GIFTSENDRANK:
                api = "rankinglist/giftstarrank?";
                params.add("gid", tag);
                params.add("type", "sender");
                break;

        }

        // The request URL is NetConfig.HOST + "v2/" + the chosen endpoint, for example HOST +
        // "v2/rankinglist/person?" for the three per-user ranks.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ContributionResponse> typeToken = new TypeToken<ContributionResponse>() {
                    };
                    Type type = typeToken.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list; any other code, or an exception caught
                    // below, leaves mUsers unchanged, but the loading indicator is still closed
                    // after the try.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                        // A query or refresh replaces the list and a load-more appends to it; the
                        // clear happens even when items is empty, so an empty answer to a refresh
                        // empties the list.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (items != null && items.size() != 0) {
                            mUsers.addAll(items);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception ex) {

                }
                // A query used the progress dialog, while refresh and load-more used pullView's
                // header or footer, which is closed through mHandler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Load-more stays enabled only while the list holds a nonzero multiple of pageNum
                // and pageNum is not 100. With pageNum 15, 30 rows enable it, while 37 rows or 0
                // rows disable it; the 100-row types never enable it.
                if ((mUsers.size() % pageNum == 0) && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

            }

            @Override
            public void onException(Throwable e) {
                // Same rule after a network failure, tested on the unchanged list, so a failed
                // load-more keeps the footer available for another try.
                if ((mUsers.size() % pageNum == 0) && mUsers.size() != 0 && pageNum != 100) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

        });
    }

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private ArrayList<ContributionResponse.ContributionItem> mUsers;

    /**
     * Once views are injected (rv_users non-null), scrolls to the top and reloads page 0 in query
     * mode. Called earlier, it only stores the tag, which the first getList in afterOnCreate then
     * uses.
     */
    public void setTag(String tag) {
        this.tag = tag;
        if (rv_users != null) {
            rv_users.scrollToPosition(0);
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            getList();
        }
    }

    /**
     * Same reload path as setTag, but it switches the per-user ranking to another user id.
     */
    public void notifyUser(String userid) {
        this.mUserId = userid;
        if (rv_users != null) {
            rv_users.scrollToPosition(0);
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            getList();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Renders the rows of mUsers and reads the fragment's type to decide which user of each item a
     * row shows.
     */
    private class Adapter extends BaseAdapter<Holder, ContributionResponse.ContributionItem> {

        public Adapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final ContributionResponse.ContributionItem item = getItem(position);

            // Starts with the consumer; receive ranks switch to the receiver. Received totals get
            // the POINT_NAME unit and sent totals the BALANCE_NAME unit, both read from the stored
            // config.
            ContributionResponse.User user = item.getConsumer();
            switch (type) {
                case DAYRANK://日排行
                case MONTHRANK://月排行
                case TOTALRANK://总排行
                    user = item.getConsumer();
                    holder.tv_type.setText("共收到");
                    holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
                    break;
                case WEEKSENDRANK://送礼榜
                case EVENTSENDRANK:
                case GIFTSENDRANK:
                    user = item.getConsumer();
                    holder.tv_type.setText("共送出");
                    holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                    break;
                case WEEKRECEIVERANK://本周主播收礼
                case EVENTRECEIVERANK:
                case GIFTRECEIVERANK:
                    user = item.getReceiver();
                    holder.tv_type.setText("共收到");
                    holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
                    break;
            }

            // Positions 0, 1 and 2 get the first, second and third medal; every other position
            // sets GONE, so a recycled row cannot keep a medal it no longer earns.
            if (position == 0) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_one);
            } else if (position == 1) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_two);
            } else if (position == 2) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_three);
            } else {
                holder.iv_top3.setVisibility(View.GONE);
            }

            holder.tv_nick.setText(user.getNickname());
            holder.tv_num.setText(item.getTotal());


            // Gender "1" shows the boy icon, and any other value, null included, shows the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // vip_util is compared with the current time in seconds (milliseconds / 1000): with
            // vip_util 5000 and now 4000 the badge shows, and at now 5000 it hides. Zero or less
            // hides it too; INVISIBLE keeps the row layout unchanged.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {// vip还在有效期
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            // Looks up the level in the local LevelTable by rank_id; with no match, the whole
            // level block is hidden.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());

            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // Listeners are rebound on every bind, so a recycled row acts on its current item;
            // only "1" counts as followed, and any other value shows the follow button.
            if (user.getIs_follow().equals("1")) {
                holder.iv_status.setImageResource(R.drawable.focus_on);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfollowUser(item);
                    }
                });
            } else {
                holder.iv_status.setImageResource(R.drawable.focus_no);
                holder.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(item);
                    }
                });

            }

            // Copied into a final local so the row click opens the profile of the user this row
            // shows.
            final String userid = user.getId();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                    intent.putExtra("userid", userid);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Resolves the shown user with the same rule as the adapter, and refuses to follow the
     * logged-in user before any request is sent.
     */
    private void followUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = null;
        switch (type) {
            case DAYRANK:
            case MONTHRANK:
            case TOTALRANK:
            case WEEKSENDRANK:
            case EVENTSENDRANK:
            case GIFTSENDRANK:
                user = item.getConsumer();
                break;
            case WEEKRECEIVERANK:
            case EVENTRECEIVERANK:
            case GIFTRECEIVERANK:
                user = item.getReceiver();
                break;
        }

        if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }

        // On success it marks the cached user as followed, redraws, adds one to the logged-in
        // user's favnum and posts that UserInfo on EventBus.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);

                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("关注成功");
                        // Qualified because the local Type variable named type hides the field
                        // inside this callback.
                        switch (RankListFragment.this.type) {
                            case DAYRANK:
                            case MONTHRANK:
                            case TOTALRANK:
                            case WEEKSENDRANK:
                            case EVENTSENDRANK:
                            case GIFTSENDRANK:
                                item.getConsumer().setIs_follow("1");
                                break;
                            case WEEKRECEIVERANK:
                            case EVENTRECEIVERANK:
                            case GIFTRECEIVERANK:
                                item.getReceiver().setIs_follow("1");
                                break;
                        }
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo ui = App.getApp().getUserInfo();
                        ui.setFavnum(ui.getFavnum() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception ex) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }
        });
    }

    /**
     * Works like followUser but has no self check; on success it sets is_follow to "0" and
     * subtracts one from favnum.
     */
    private void unfollowUser(final ContributionResponse.ContributionItem item) {
        ContributionResponse.User user = null;
        switch (type) {
            case DAYRANK:
            case MONTHRANK:
            case TOTALRANK:
            case WEEKSENDRANK:
            case EVENTSENDRANK:
            case GIFTSENDRANK:
                user = item.getConsumer();
                break;
            case WEEKRECEIVERANK:
            case EVENTRECEIVERANK:
            case GIFTRECEIVERANK:
                user = item.getReceiver();
                break;
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getId() + "?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);

                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("取消关注成功");
                        switch (RankListFragment.this.type) {
                            case DAYRANK:
                            case MONTHRANK:
                            case TOTALRANK:
                            case WEEKSENDRANK:
                            case EVENTSENDRANK:
                            case GIFTSENDRANK:
                                item.getConsumer().setIs_follow("0");
                                break;
                            case WEEKRECEIVERANK:
                            case EVENTRECEIVERANK:
                            case GIFTRECEIVERANK:
                                item.getReceiver().setIs_follow("0");
                                break;
                        }
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo ui = App.getApp().getUserInfo();
                        ui.setFavnum(ui.getFavnum() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception ex) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }
        });

    }

    /**
     * Runs on an EventBus background thread rather than through the HTTP callbacks. Every row
     * whose shown user has the event's id is updated, so a user listed more than once changes on
     * each row, and the adapter is then notified once.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFollowChanged(FollowEvent event) {
        for (ContributionResponse.ContributionItem item : mUsers) {
            ContributionResponse.User user = null;
            switch (type) {
                case DAYRANK:
                case MONTHRANK:
                case TOTALRANK:
                case WEEKSENDRANK:
                case EVENTSENDRANK:
                case GIFTSENDRANK:
                    user = item.getConsumer();
                    break;
                case WEEKRECEIVERANK:
                case EVENTRECEIVERANK:
                case GIFTRECEIVERANK:
                    user = item.getReceiver();
                    break;
            }

            if (user.getId().equals(event.getUserid())) {
                user.setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        mAdapter.notifyDataSetChangedHandler();
    }
}
