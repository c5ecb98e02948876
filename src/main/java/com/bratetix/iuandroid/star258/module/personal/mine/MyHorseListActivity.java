/*
 * Shows the user's owned mounts in a three-column grid and lets the user activate one, renew the
 * active one, or go buy one when there are none. afterOnCreate builds the list and runs
 * queryMyHorse. Pull-to-refresh and a successful renewal run that same query again, and it refills
 * the shared mHorses list in place. Switching between the list and the empty view, ending the pull
 * refresh and the post-finish buy event are all sent as message codes to mHandler rather than done
 * directly. Activation clears every item's active flag and then sets it on the chosen one, which
 * is the item getValidHorse later finds for renewal.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.event.SkipToHorseBuyEvent;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.personal.MyHorseResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class MyHorseListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.noHorseRL)
    private RelativeLayout noHorseRL;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;
    @Inject(R.id.rv_horselist)
    private MyRecyclerView rv_horselist;
    private Adapter mAdapter;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Backing list shared by reference with mAdapter. Callers must mutate it in place and then
     * notify the adapter; replacing the reference would leave the adapter showing the old list.
     */
    private ArrayList<MyHorseResponse.Item> mHorses;

    /**
     * Message codes: 0 posts the buy event, 1 shows the empty view, 2 shows the grid, 3 ends the
     * header refresh. Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Sent by skipToHorseBuy 50 ms after finish() has been called, so the
                    // navigation is left to whatever subscribes to this event.
                    EventBus.getDefault().post(new SkipToHorseBuyEvent(0));
                    break;
                case 1:
                    // INVISIBLE hides the grid but keeps its layout space, while the empty view is
                    // made VISIBLE on top of it.
                    noHorseRL.setVisibility(View.VISIBLE);
                    rv_horselist.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    noHorseRL.setVisibility(View.GONE);
                    rv_horselist.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    pullView.headFinish();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myhorselist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        noHorseRL.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                queryMyHorse();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // Renewal applies only to the active mount. If no item is active the tap does
                // nothing.
                MyHorseResponse.Item validHorse = getValidHorse();
                if (validHorse != null) {
                    showXufeiDialog(validHorse);
                }
                break;
            // The empty-state view doubles as the entry to buying a mount.
            case R.id.noHorseRL:
                skipToHorseBuy();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only the header pull is used here, and it triggers queryMyHorse through the listener set
        // in onSetListener.
        pullView.setNeedFooter(false);
        initList();
        // The blocking progress is shown only for this first load. Pull refreshes rely on the
        // header, but every callback path dismisses the progress anyway.
        showBbProgress();
        queryMyHorse();
    }

    private void initList() {
        mHorses = new ArrayList<>();
        mAdapter = new Adapter(this, mHorses);
        rv_horselist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3));
        rv_horselist.setAdapter(mAdapter);
    }

    private void queryMyHorse() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/horse?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the grid is hidden, but mHorses is not cleared, so earlier items stay
                // in the adapter.
                super.onException(e);
                dismissBbProgress();
                stopRefresh();
                showToastShort("网络异常");
                showNoHorse();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    MyHorseResponse response = gson.fromJson(string, MyHorseResponse.class);
                    // The code is compared as the string "200". A null body or null code throws
                    // here and lands in the catch, which shows the empty view.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<MyHorseResponse.Item> data = response.getData();
                        // Cleared before checking the data, so an empty response also empties the
                        // grid.
                        mHorses.clear();
                        if (data == null || data.size() == 0) {
                            showNoHorse();
                        } else {
                            showHorseList();
                            mHorses.addAll(data);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                        showNoHorse();
                    }


                } catch (Exception e) {
                    showToastShort("查询座驾列表失败");
                    showNoHorse();
                }
                // Runs after every outcome, including a parse failure, so the progress and the
                // refresh header never stay stuck.
                dismissBbProgress();
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        mHandler.sendEmptyMessage(3);
    }

    private void showHorseList() {
        mHandler.sendEmptyMessage(2);
    }

    private void showNoHorse() {
        mHandler.sendEmptyMessage(1);
    }


    private class Adapter extends BaseAdapter<Holder, MyHorseResponse.Item> {

        public Adapter(Context context, ArrayList<MyHorseResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_myhorselist, parent, false);
            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Forces each cell square at a third of the screen width to match the 3-column layout
            // manager; e.g. 1080 px wide gives 360 × 360 cells.
            int mWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().width = mWidth;
            holder.itemView.getLayoutParams().height = mWidth;

            final MyHorseResponse.Item item = getItem(position);
            holder.tv_name.setText(item.getHorse().getName());

            if (item.getActive() == 1) {
                holder.iv_valid.setVisibility(View.VISIBLE);
            } else {
                holder.iv_valid.setVisibility(View.INVISIBLE);
            }

            ImageUtil.showUrl(getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl(item.getHorse().getImages()));


            // Expiration is a "yyyy-MM-dd HH:mm:ss" string. When it is missing, the epoch-zero
            // time string is substituted, which lies in the past, so the day count below ends at
            // 0.
            String expiration = item.getExpiration();
            if (TextUtils.isEmpty(expiration)) {
                expiration = DateUtil.formatDate(0L, "yyyy-MM-dd HH:mm:ss");
            }
            long longTime = DateUtil.formatDate(expiration, "yyyy-MM-dd HH:mm:ss");
            long nowMs = DateUtil.getCurrentMS();
            // Whole days left, with integer division truncating; e.g. 2.5 days ahead is
            // 216,000,000 ms / 86,400,000 = 2. Past expirations go negative and are clamped to 0.
            long longtime = (longTime - nowMs) / (86400 * 1000);
            if (longtime < 0) {
                longtime = 0;
            }
            holder.tv_day.setText(String.valueOf(longtime));

            // Tapping any cell sends an activation request, even for the mount that is already
            // active.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeHorse(item);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_car)
        private ImageView iv_car;
        @LibRecInject(R.id.tv_name)
        private TextView tv_name;
        @LibRecInject(R.id.tv_day)
        private TextView tv_day;
        @LibRecInject(R.id.iv_valid)
        private ImageView iv_valid;


        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * finish() is called first and the buy event follows 50 ms later through mHandler, which still
     * delivers after the activity has begun finishing.
     */
    private void skipToHorseBuy() {
        finish();
        mHandler.sendEmptyMessageDelayed(0, 50);

    }

    /**
     * Created lazily once and reused. The tip and listener are replaced on every show, so the
     * confirm button always acts on the latest horse passed in.
     */
    private ConfirmDialog mXufeiDialog;

    private void showXufeiDialog(final MyHorseResponse.Item horse) {
        if (mXufeiDialog == null) {
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("座驾续费");
            mXufeiDialog.setConfirm("确认续费");
        }
        // Built from the horse's aging period and unit, its price, and the balance name read from
        // the stored config info.
        mXufeiDialog.setTip("给座驾" + horse.getHorse().getName()
                + "续费" + horse.getHorse().getAging() + "个" + horse.getHorse().getAging_unit()
                + "\n花费：" + horse.getHorse().getPrice()
                + "个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                // Passes the owned item's id, not the nested horse's.
                buy(horse.getId());
            }
        });
        mXufeiDialog.show();
    }

    private void buy(String horseid) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();

        // POST with an empty parameter set; the id goes in the path.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/horse/buy/" + horseid + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    String string2 = string;
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(string2, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("续费成功");
                        // A renewal changes the user's balance and expiry, so user info is
                        // refetched and the list is reloaded.
                        getUserInfo();
                        queryMyHorse();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }


                } catch (Exception e) {
                    showToastShort("购买失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Refreshes the cached user after a purchase. Network and parse failures are silently dropped.
     * The stored user info is posted on EventBus only when saveUserInfo reports success.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    String string2 = string;
                    Type type = typeToken.getType();

                    UserDetailResponse responseResult = gson.fromJson(string2, type);
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the first item flagged active, or null when none is active or the list is empty.
     */
    private MyHorseResponse.Item getValidHorse() {
        for (MyHorseResponse.Item horse : mHorses) {
            if (horse.getActive() == 1) {
                return horse;
            }
        }
        return null;
    }

    /**
     * Asks the server to activate this item. On success the flags are updated locally instead of
     * refetching the list: all are set to 0, this one to 1, and the grid is redrawn.
     */
    private void activeHorse(final MyHorseResponse.Item horse) {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/horse/active/" + horse.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("该座驾已被激活");
                        for (MyHorseResponse.Item item : mHorses) {
                            item.setActive(0);
                        }
                        horse.setActive(1);
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }


                } catch (Exception e) {
                    showToastShort("激活失败");
                }
                dismissBbProgress();
            }
        });
    }
}
