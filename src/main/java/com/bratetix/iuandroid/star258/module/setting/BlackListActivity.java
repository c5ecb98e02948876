/*
 * Shows the user's blocked list, fetched from the server one page at a time, and lets each entry
 * be unblocked or opened as a profile. afterOnCreate builds the list and runs a first query under
 * a progress overlay. Pulling down or up sets pageNo and currentMode before calling getUserList.
 * The response handler then reads currentMode to decide whether to replace or append rows, and
 * whether to dismiss the overlay or end the pull gesture. mUsers is shared by the adapter and both
 * network callbacks, and each change to it is followed by notifyDataSetChangedHandler.
 */
package com.bratetix.iuandroid.star258.module.setting;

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
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.setting.BlackListResponse;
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

/**
 * 用户黑名单
 */
public class BlackListActivity extends BaseActivity {


    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    /**
     * Backing list handed to the adapter in initList; later steps only clear, fill or remove from
     * this same instance, so the adapter keeps seeing its contents.
     */
    private ArrayList<BlackListResponse.Item> mUsers;
    private UserAdapter mUserAdapter;
    /**
     * MODE_REFRESH also serves as the message code that stopRefreshOrLoad sends to mHandler,
     * whatever the current mode is.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Zero-based page index sent as the "page" request parameter.
     */
    private int pageNo = 0;
    /**
     * Page size used to work out the next page and whether more pages may exist; getUserList sends
     * a literal 15 as "num", so the two must stay equal.
     */
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY so the first load closes the progress overlay instead of a pull header
     * or footer.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh restarts at page 0, and in MODE_REFRESH the success handler clears the
                // old rows before adding the new ones.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is derived from how many rows are held, e.g. 30 rows / 15 = page
                // 2, the third page counting from 0.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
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
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and adapter must exist before the request, because both callbacks touch mUsers
        // and mUserAdapter.
        initList();
        showBbProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(this, mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(15));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/blacklist/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Load-more is allowed only when the list is non-empty and an exact multiple of
                // pageNum, meaning the last page came back full: 15 or 30 rows enable it, while 0
                // or 17 rows disable it.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // The first query only closes the overlay; refresh and load-more instead finish
                // their pull gesture.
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
                    Type type;
                    TypeToken<BlackListResponse> typeToken = new TypeToken<BlackListResponse>() {
                    };
                    type = typeToken.getType();
                    BlackListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list. Other codes and parse exceptions,
                    // which are swallowed, leave mUsers untouched but still fall through to end
                    // the progress UI.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<BlackListResponse.Item> users = responseResult.getData();
                        // The initial query and a refresh replace the contents; only load-more
                        // appends.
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
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // The footer is re-evaluated after every response, with the same full-page rule as
                // in onException.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Sends a message instead of calling headFinish or footFinish directly, so finishing the
     * gesture goes through mHandler's queue.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
                    // In MODE_REFRESH the header is closed; any other mode reaching here, which is
                    // load-more, closes the footer.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    /**
     * Binds each blacklist Item to a row, showing the blocked target user's profile details.
     */
    private class UserAdapter extends BaseAdapter<Holder, BlackListResponse.Item> {

        public UserAdapter(Context cxt, ArrayList<BlackListResponse.Item> datas) {
            super(cxt, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blacklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            final BlackListResponse.Item item = getItem(position);
            final BlackListResponse.User user = item.getTarget();
            holder.tv_nick.setText(user.getNickname());
            // A gender of "1" gets the boy icon; any other value, including null, gets the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // The badge shows only when vip_util is positive and still ahead of the current time
            // in seconds, e.g. vip_util 1000 with now 900 is visible, while 1000 with now 1200 is
            // hidden.
            long vip = user.getVip_util();
            if (vip > 0) {
                long currentSecond = DateUtil.getCurrentMS() / 1000;
                if (currentSecond < vip) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // The level badge shows only when the rank id is found in the local level table.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            String sign = user.getSummary();
            // An empty or null summary uses GONE to collapse the line, while the badges above use
            // INVISIBLE and keep their space.
            if (TextUtils.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the Item captured at bind time rather than the position, so the
                    // removal targets the object itself.
                    removeBlack(item);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens the blocked user's profile, keyed by the target's id.
                    Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                    intent.putExtra("userid", user.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Deletes the target's id on the server via the URL path. With a 200 response, the same Item
     * object is removed from mUsers and the list is redrawn. Other codes show the server's
     * message, and a parse failure shows a failure toast.
     */
    private void removeBlack(final BlackListResponse.Item user) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/blacklist/delete/" + user.getTarget().getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }


            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type;
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        // List.remove(Object) drops the first element equal to this Item, which
                        // was taken from mUsers when the row was bound.
                        mUsers.remove(user);
                        mUserAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }


    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;

        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;

        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;

        @LibRecInject(R.id.tv_sign)
        public TextView tv_sign;

        @LibRecInject(R.id.tv_remove)
        public TextView tv_remove;


        public Holder(View itemView) {
            super(itemView);
        }
    }
}
