/*
 * Searches users by keyword and shows the results in a grouped list where each user row can be
 * followed or unfollowed. Pressing the keyboard's search action first loads the logged-in user's
 * follow list into mFavsTemp, then runs the search. sort() orders the results and copies those
 * whose userid appears in mFavsTemp into mFavs, which checkFav reads whenever a row is bound. View
 * visibility changes go through mHandler messages, and a follow toggle updates mFavs from the
 * server's reply before refreshing the adapter.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseGroupAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.event.SkipToLiveEvent;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.userlist.AddFavResponse;
import com.bratetix.iuandroid.star258.pojo.userlist.FollowItem;
import com.bratetix.iuandroid.star258.pojo.userlist.SearchItem;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Tapping this closes the screen; see onClick.
     */
    @Inject(R.id.cancelRL)
    private RelativeLayout cancelRL;

    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    /**
     * Tapping this icon runs skipToLive.
     */
    @Inject(R.id.iv_tip)
    private ImageView iv_tip;

    /**
     * Hidden by handler message 0 whenever a search starts; no code in this class makes it visible
     * again.
     */
    @Inject(R.id.emptyLL)
    private LinearLayout emptyLL;
    /**
     * Shown by handler message 1 when a search fails, returns nothing or cannot be parsed.
     */
    @Inject(R.id.emptyLL2)
    private LinearLayout emptyLL2;
    /**
     * 搜索关键字
     */
    @Inject(R.id.et_key)
    private EditText et_key;
    @Inject(R.id.rv_user)
    private RecyclerView rv_user;
    /**
     * Handed to the adapter when it is created; results are cleared and refilled in this same list
     * instance before the adapter is notified.
     */
    private ArrayList<SearchItem> mUsers;
    /**
     * 搜索结果中已关注的用户
     */
    private ArrayList<SearchItem> mFavs;
    /**
     * 临时关注列表
     */
    private ArrayList<FollowItem> mFavsTemp;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        cancelRL.setOnClickListener(this);
        iv_tip.setOnClickListener(this);
        et_key.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelRL:
                finish();
                break;
            case R.id.iv_tip:
                skipToLive();
                break;
        }
    }

    /**
     * Finishes the screen first, then asks mHandler to post SkipToLiveEvent 250 ms later as
     * message 2; the message stays queued on the handler after finish() is called.
     */
    private void skipToLive() {
        finish();
        mHandler.sendEmptyMessageDelayed(2, 250);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);
        initList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must run before any search, because getUserList, sort and the adapter all use these lists.
     */
    private void initList() {
        mUsers = new ArrayList<>();
        mFavs = new ArrayList<>();
        mFavsTemp = new ArrayList<>();
        rv_user.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter(this, mUsers);
        rv_user.setAdapter(mAdapter);
        rv_user.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /**
     * Sends message 0 first, so the list is visible and both empty views are hidden while loading.
     * A successful reply is parsed as a JSON array of SearchItem. On an exception from the
     * request, mUsers keeps its earlier results and only the failure view is shown.
     * dismissProgress closes the dialog that getFavList opened.
     */
    private void getUserList(String where) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("search");
        params.add("where", where);
        mHandler.sendEmptyMessage(0);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissProgress();
                searchFailure();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ArrayList<SearchItem>> typeToken = new TypeToken<ArrayList<SearchItem>>() {
                    };
                    Type type = typeToken.getType();
                    ArrayList<SearchItem> responseResult = gson.fromJson(string, type);
                    // Cleared before the size check, so an empty or null reply also empties the
                    // list on screen.
                    mUsers.clear();
                    if (responseResult != null && responseResult.size() != 0) {
                        mUsers.addAll(sort(responseResult));
                    }else {
                        searchFailure();
                    }
                    mAdapter.notifyDataSetChangedHandler();
                } catch (Exception e) {
                    // Any parse error, including a null isshow hit inside sort(), ends with an
                    // empty list and the failure view.
                    mUsers.clear();
                    searchFailure();
                    mAdapter.notifyDataSetChangedHandler();
                }
                dismissProgress();
            }
        });
    }

    private void searchFailure() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Puts items whose isshow is not "0" first, then those with "0"; each bucket keeps the
     * server's order. For example, isshow values 0, 1, 0, 2 for A, B, C, D give B, D, A, C. In the
     * same pass, every item whose userid matches an entry in mFavsTemp is appended to mFavs, so
     * follow state is ready before rows are bound.
     */
    private ArrayList<SearchItem> sort(ArrayList<SearchItem> users) {
        ArrayList<SearchItem> result = new ArrayList<>();
        if (users == null || users.size() == 0) {
            return result;
        }
        ArrayList<SearchItem> yiren = new ArrayList<>();
        ArrayList<SearchItem> shower = new ArrayList<>();
        for (SearchItem item : users) {
            if (item.getIsshow().equals("0")) {
                yiren.add(item);
            } else {
                shower.add(item);
            }
            // Each matching follow entry appends the item once, so follow-state lookups depend on
            // userids found in the last follow list loaded.
            for (FollowItem user : mFavsTemp) {
                if (user.getUserid().equals(item.getUserid())) {
                    mFavs.add(item);
                }
            }
        }
        result.addAll(shower);
        result.addAll(yiren);
        return result;
    }


    /**
     * Holder for a group header row that shows the category label.
     */
    private class ParentHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;

        public ParentHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for one user row: avatar, name, signature and follow icon.
     */
    private class ChildHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_qianming)
        public TextView tv_qianming;
        @LibRecInject(R.id.iv_focus)
        public ImageView iv_focus;

        public ChildHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Group adapter whose header id comes from isshow. sort() places every non-"0" item before
     * every "0" item, so each header id covers one unbroken run of positions.
     */
    private class Adapter extends BaseGroupAdapter<ParentHolder, ChildHolder, SearchItem> {

        public Adapter(Context context, ArrayList<SearchItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_item, parent, false);
            return view;
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_group, parent, false);
            return view;
        }

        @Override
        protected ParentHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new ParentHolder(itemView);
        }

        @Override
        protected ChildHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ChildHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ChildHolder holder, int position) {
            // getItem returns a plain object, hence the cast.
            final SearchItem item = (SearchItem) getItem(position);
            // The avatar URL is built from the user id and the avatar update time and shown as a
            // 100 by 100 circle.
            ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getUserid(), item.getUpdate_avatar_time()));
            String name = item.getYiming();
            // TextUtils.isEmpty is true for both null and "", so either one falls back to the
            // nickname.
            if (TextUtils.isEmpty(name)) {
                name = item.getNickname();
            }
            holder.tv_nick.setText(name);
            String qianming = item.getGxqm();
            // Visibility is set on both branches because holders are reused, and a row recycled
            // from a user without a signature would otherwise stay hidden.
            if (TextUtils.isEmpty(qianming)) {
                holder.tv_qianming.setVisibility(View.GONE);
            } else {
                holder.tv_qianming.setText(qianming);
                holder.tv_qianming.setVisibility(View.VISIBLE);
            }
            // The follow icon reflects whether this item is in mFavs.
            if (checkFav(item)) {
                holder.iv_focus.setImageResource(R.drawable.focus_on);
            } else {
                holder.iv_focus.setImageResource(R.drawable.focus_no);
            }
            holder.iv_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends usernumber; the server's reply names the user by userid, which focus
                    // then uses to update mFavs.
                    focus(item.getUsernumber());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                    // The profile screen receives the user id under the "userid" key.
                    intent.putExtra("userid", item.getUserid());
                    startActivity(intent);
                }
            });
        }

        @Override
        public long getHeaderId(int position) {
            // Uses the same split as sort(): isshow "0" gives id 0, and any other value gives id
            // 1.
            return ((SearchItem) getItem(position)).getIsshow().equals("0") ? 0 : 1;
        }

        @Override
        public void onBindHeaderViewHolder(ParentHolder holder, int position) {
            // Header id 0 gets the first label and id 1 the second.
            if (getHeaderId(position) == 0) {
                holder.tv_type.setText("艺人");
            } else {
                holder.tv_type.setText("主播");
            }
        }
    }

    private void search() {
        // An empty field still sends a search with an empty "where" value.
        String where = et_key.getText().toString();
        getUserList(where);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyEvent) {
        // Only the search action triggers a search. Returning false leaves the event unconsumed,
        // so the default editor handling still runs.
        if (actionid == EditorInfo.IME_ACTION_SEARCH) {
            getFavList();
            hideSoftInput();
        }
        return false;
    }

    /**
     * Opens the progress dialog that getUserList dismisses later. Anonymous users go straight to
     * search(). Otherwise the follow list is fetched first so sort() can mark followed users.
     * Every outcome, including a network error or bad JSON, still continues to search().
     */
    private void getFavList() {
        showProgress("正在搜索，请稍后");
        if (App.getApp().getUserInfo() == null) {
            search();
        } else {
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("follow");
            params.add("userid", App.getApp().getUserInfo().getUserid());
            HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    search();
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        TypeToken<ArrayList<FollowItem>> typeToken = new TypeToken<ArrayList<FollowItem>>() {
                        };
                        Type type = typeToken.getType();
                        ArrayList<FollowItem> responseResult = gson.fromJson(string, type);
                        // mFavsTemp is replaced only by a non-empty list, so an empty reply keeps
                        // the entries from the previous fetch.
                        if (responseResult != null && responseResult.size() != 0) {
                            mFavsTemp.clear();
                            mFavsTemp.addAll(responseResult);
                        }
                    } catch (Exception e) {
                    }
                    search();
                }
            });
        }
    }

    private boolean checkFav(SearchItem user) {
        boolean fav = false;
        // Membership is decided by ArrayList.contains, which relies on SearchItem's equals.
        if (mFavs.contains(user)) {
            fav = true;
        }
        return fav;
    }

    private void addFav(SearchItem user) {
        // The check keeps a user from being listed twice.
        if (!mFavs.contains(user)) {
            mFavs.add(user);
        }
    }

    private void addFav(String userid) {
        // Marks only the first user in the current results with this userid as followed; if there
        // is no match, nothing changes.
        for (SearchItem item : mUsers) {
            if (userid.equals(item.getUserid())) {
                addFav(item);
                break;
            }
        }
    }

    private void deleteFav(String userid) {
        // Same lookup as addFav(String), but for removal.
        for (SearchItem item : mUsers) {
            if (userid.equals(item.getUserid())) {
                deleteFav(item);
                break;
            }
        }
    }

    private void deleteFav(SearchItem user) {
        if (mFavs.contains(user)) {
            // ArrayList.remove takes out only the first equal entry.
            mFavs.remove(user);
        }
    }

    /**
     * Does nothing when no user is logged in. The server
     * decides whether this adds or removes the follow and reports which one in the fav field
     * ("add" or anything else).
     */
    private void focus(String usernumber) {
        if (App.getApp().getUserInfo() == null) {
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("addfav");
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("roomnumber", usernumber);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("操作失败，网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<AddFavResponse> typeToken = new TypeToken<AddFavResponse>() {
                    };
                    Type type = typeToken.getType();
                    AddFavResponse responseResult = gson.fromJson(string, type);
                    // code and fav are compared by calling equals on the parsed values, so a
                    // missing field throws and the catch reports a failure.
                    if (responseResult.getCode().equals("200")) {
                        if (responseResult.getFav().equals("add")) {
                            addFav(responseResult.getUserid());
                            showToastShort("关注成功");
                        } else {
                            deleteFav(responseResult.getUserid());
                            showToastShort("取消关注");
                        }
                        // Rebinds the rows so every follow icon reads the updated mFavs.
                        mAdapter.notifyDataSetChangedHandler();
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
     * Created as a field initialiser, so messages run on the thread that builds the activity.
     * Message 0 shows the list and hides both empty views, message 1 shows emptyLL2 and hides the
     * list, and message 2 posts SkipToLiveEvent(0). Cases 0 and 1 toggle only between VISIBLE and
     * INVISIBLE, so a view in any other state is left unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (emptyLL.getVisibility() == View.VISIBLE) {
                        emptyLL.setVisibility(View.INVISIBLE);
                    }
                    if (emptyLL2.getVisibility() == View.VISIBLE) {
                        emptyLL2.setVisibility(View.INVISIBLE);
                    }
                    if (rv_user.getVisibility() == View.INVISIBLE) {
                        rv_user.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (emptyLL2.getVisibility() == View.INVISIBLE) {
                        emptyLL2.setVisibility(View.VISIBLE);
                    }
                    if (rv_user.getVisibility() == View.VISIBLE) {
                        rv_user.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    EventBus.getDefault().post(new SkipToLiveEvent(0));
                    break;
            }
        }
    };
}
