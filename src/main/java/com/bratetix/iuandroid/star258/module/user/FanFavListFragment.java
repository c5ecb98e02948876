/*
 * Shows a paged list of the signed-in user's fans (FAN) or the users they follow (FAV), with a
 * follow or unfollow button on each row. afterOnCreate builds the adapter over mUsers and runs a
 * first query. Pull-down reloads page 0 and pull-up fetches the next page; currentMode tells the
 * shared response handler whether to replace or append rows, and which indicator to close. A
 * follow change flips the row's flag, adjusts the shared UserInfo's favnum and posts that UserInfo
 * on EventBus. FollowEvents received from EventBus update the matching rows.
 */
package com.bratetix.iuandroid.star258.module.user;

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
import com.bratetix.iuandroid.star258.pojo.fanfav.FanFavListResponse;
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

public class FanFavListFragment extends BaseFragment {
    public FanFavListFragment() {
    }

    /**
     * Sets type directly. When arguments are present, onGetArguments overwrites it, with 0 if the
     * "type" key is missing.
     */
    @SuppressLint("ValidFragment")
    public FanFavListFragment(int type) {
        this.type = type;
    }

    @Inject(value = R.id.rv_users)
    private MyRecyclerView rv_users;

    @Inject(value = R.id.pullView)
    private PullLayout pullView;

    private UserAdapter mUserAdapter;
    private ArrayList<FanFavListResponse.ListItem> mUsers;

    /**
     * getUserList treats any type other than FAN as FAV.
     */
    public static final int FAN = 0;
    public static final int FAV = 1;
    private int type = 0;

    /**
     * pageNo is a zero-based page index sent as "page". pageNum is the page size; the page and
     * end-of-list checks divide by it and take its remainder, so it has to match the "num" of 15
     * that getUserList sends.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * The first load runs as MODE_QUERY and uses the full-screen progress. The pull listeners
     * switch this to refresh or load-more, and nothing sets it back to query.
     */
    private int currentMode = MODE_QUERY;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 closes the header after a refresh and the footer after a load-more.
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_fanfavlist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page comes from the row count: 30 rows give page 2. The footer can only
                // be pulled when the count is an exact multiple of pageNum, so this division
                // leaves no remainder.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }


    @Override
    protected void onGetArguments(Bundle arg) {
        if (arg != null) {
            type = arg.getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so onFollowChanged can arrive at any time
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
        initList();
        // The first load shows the full-screen progress, not the pull header.
        showBbProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();

        params.add("page", String.valueOf(pageNo));
        params.add("num", "15");

        String api = null;
        // Fans are looked up by target_id and follows by user_id, both set to the signed-in user's
        // id, so a signed-in user is required here.
        if (type == FAN) {
            params.add("target_id", App.getApp().getUserInfo().getUserid());
            api = "fans?";
        } else {
            params.add("user_id", App.getApp().getUserInfo().getUserid());
            api = "follows?";
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The footer stays pullable only when the list holds whole pages: 45 rows enable
                // it, while 37 or 0 rows disable it.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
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

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();

                    TypeToken<FanFavListResponse> typetoken = new TypeToken<FanFavListResponse>() {
                    };

                    Type type = typetoken.getType();

                    FanFavListResponse responseResult = gson.fromJson(string, type);

                    // The first query and a refresh replace the rows, and load-more appends. A
                    // non-200 code or a swallowed parse error leaves the list as it was.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<FanFavListResponse.ListItem> users = responseResult.getData();
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (users != null && users.size() != 0) {
                            mUsers.addAll(users);
                        }
                        mUserAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }

                // The matching indicator is closed whatever the outcome of the parse.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // The same whole-page rule as in onException, applied to the updated count.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }


    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private void followUser(final FanFavListResponse.ListItem user) {
        // The comparison and the request below both use the nested user's id, not the list item's
        // own id. These are two different fields.
        if (user.getUser().getId().equals(App.getApp().getUserInfo().getUserid())) {
            // 自己
            showToastShort("您不能关注自己");
            return;
        }
        // The target id goes only in the path; no parameters are sent.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + user.getUser().getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    // On success the row is marked followed, the shared UserInfo's favnum goes up
                    // by one, and that same UserInfo object is posted on EventBus.
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("关注成功");
                        user.getUser().setIs_follow("1");
                        mUserAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        info.setFavnum(info.getFavnum() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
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
     * Works like followUser with the unfollow path: the flag is set to "0" and favnum goes down by
     * one.
     */
    private void unfollowUser(final FanFavListResponse.ListItem user) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + user.getUser().getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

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
                        user.getUser().setIs_follow("0");
                        mUserAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        info.setFavnum(info.getFavnum() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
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
     * Delivered on an EventBus background thread. Every row whose nested user id matches the event
     * gets its flag from isfollow, and the adapter is then asked to redraw.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFollowChanged(FollowEvent event) {
        for (FanFavListResponse.ListItem user : mUsers) {
            if (user.getUser().getId().equals(event.getUserid())) {
                user.getUser().setIs_follow(event.isfollow() ? "1" : "0");
            }
        }
        mUserAdapter.notifyDataSetChangedHandler();
    }

    private class UserAdapter extends BaseAdapter<Holder, FanFavListResponse.ListItem> {

        public UserAdapter(Context context, ArrayList<FanFavListResponse.ListItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_fanfavlist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {

            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final FanFavListResponse.ListItem item = getItem(position);
            final FanFavListResponse.User user = item.getUser();
            holder.tv_nick.setText(user.getNickname());

            // Gender "1" shows the boy icon; null or any other value shows the girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // vip_util is compared with the current time in seconds. For example, vip_util 2000
            // with a current time of 1500 shows the badge, while 0, a negative value or a time
            // already passed hides it.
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

            // When the rank id has no level table entry, the level badge is hidden.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            String sign = user.getSummary();
            // An empty or null summary removes the signature line from the layout.
            if (TextUtils.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }
            // Both branches set a new click listener on every bind, so a recycled row acts on its
            // current item and flag: followed rows unfollow and the others follow.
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
            // Opens the profile with the nested user's id under "userid".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                    intent.putExtra("userid", user.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * The fields are named by LibRecInject ids from item_fanfavlist; the constructor itself only
     * passes the item view up.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(value = R.id.iv_avatar)
        public ImageView iv_avatar;

        @LibRecInject(value = R.id.iv_vip)
        public ImageView iv_vip;

        @LibRecInject(value = R.id.iv_gender)
        public ImageView iv_gender;

        @LibRecInject(value = R.id.levelRL)
        public RelativeLayout levelRL;

        @LibRecInject(value = R.id.iv_level)
        public ImageView iv_level;

        @LibRecInject(value = R.id.tv_level)
        public TextView tv_level;

        @LibRecInject(value = R.id.tv_nick)
        public TextView tv_nick;

        @LibRecInject(value = R.id.tv_sign)
        public TextView tv_sign;

        @LibRecInject(value = R.id.iv_status)
        public ImageView iv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
