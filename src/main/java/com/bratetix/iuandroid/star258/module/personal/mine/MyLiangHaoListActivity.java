/*
 * Shows the user's own haoma items in a two-column grid, lets a tap make one item the active one,
 * and offers a paid renewal for the active item. The screen first requests the list, and each
 * list, activation or renewal response updates the shared mHaoMas list that the adapter draws
 * from. After a list load or an activation, checkShowXufei looks up the active item and shows or
 * hides the tv_plus entry through mHandler. A confirmed renewal posts to the server, then reloads
 * both the user details and the list, so the grid and the entry are refreshed from fresh data.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.personal.MyLiangHaoResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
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

public class MyLiangHaoListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_lianghaolist)
    private MyRecyclerView rv_lianghaolist;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Backing list handed to the adapter; responses refill this same instance in place, so the
     * adapter and getValidHaoma always see the current items.
     */
    private ArrayList<MyLiangHaoResponse.Item> mHaoMas;
    private Adapter mAdapter;
    /**
     * Created on first use and reused; its tip and listener are reset on every showing.
     */
    private ConfirmDialog mXufeiDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylianghaolist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // The entry only acts when some item is active; with no active item the tap does
                // nothing.
                MyLiangHaoResponse.Item valid = getValidHaoma();
                if(valid!=null) {
                    showXufeiDialog(valid);
                }
                break;
        }
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Neither pull header nor footer is enabled, so the list has no pull-to-refresh or
        // load-more; data arrives only from the explicit requests below.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // Must run before the query, because the response callback writes into mHaoMas and
        // notifies mAdapter.
        initList();
        showBbProgress();
        queryUserLianghao();
    }

    private void initList() {
        mHaoMas = new ArrayList<>();
        mAdapter = new Adapter(this, mHaoMas);
        rv_lianghaolist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_lianghaolist.setAdapter(mAdapter);
    }

    /**
     * Loads the full list; the progress shown in afterOnCreate is dismissed here on both paths,
     * and the renewal entry is re-evaluated even after a network failure, which hides it while the
     * list is still empty.
     */
    private void queryUserLianghao() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/haoma?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
                checkShowXufei();
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    MyLiangHaoResponse response = gson.fromJson(json, MyLiangHaoResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<MyLiangHaoResponse.Item> horses = response.getData();
                        // Clearing before adding means a success with a null or empty data array
                        // leaves the grid empty rather than showing stale items.
                        mHaoMas.clear();
                        if (horses != null && horses.size() != 0) {
                            mHaoMas.addAll(horses);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询靓号列表失败");
                }
                dismissBbProgress();
                checkShowXufei();
            }
        });
    }

    /**
     * Returns the first item whose active flag is 1, or null when none is active or the list is
     * empty; activeHaoma keeps at most one such flag set locally.
     */
    private MyLiangHaoResponse.Item getValidHaoma() {
        MyLiangHaoResponse.Item valid = null;
        for (MyLiangHaoResponse.Item horse :
                mHaoMas) {
            if (horse.getActive() == 1) {
                valid = horse;
                break;
            }
        }
        return valid;
    }

    private void showXufeiDialog(MyLiangHaoResponse.Item valid) {
        if (mXufeiDialog == null) {
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("靓号续费");
            mXufeiDialog.setConfirm("确认续费");
        }
        // Tip text is rebuilt each time from the item's haoma, period and unit, its price and the
        // balance name from stored config, so a reused dialog never shows an earlier item's
        // values.
        mXufeiDialog.setTip("给靓号" + valid.getHaoma() + "续费" + valid.getHaoma_info().getAging() + "个" + valid.getHaoma_info().getAging_unit() + "\n花费：" + valid.getHaoma_info().getPrice() + "个" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        // The listener is replaced each time so that confirming renews the item passed in now, not
        // one captured earlier.
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                xufei(valid.getId());
            }
        });
        mXufeiDialog.show();
    }

    /**
     * Posts to the renew path for the given id with an empty parameter set; on success it
     * refreshes user info, since the balance shown elsewhere may change, and reloads the list.
     */
    private void xufei(String haomaid) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/haoma/renew/" + haomaid + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    ResponseResult responseResult;
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    responseResult = gson.fromJson(json, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("续费成功");
                        getUserInfo();
                        queryUserLianghao();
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
     * Failures here are ignored; only a 200 response whose details saveUserInfo accepts is
     * broadcast on the default EventBus as the stored user info.
     */
    private void getUserInfo() {

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(json, type);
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
     * Created when the activity is constructed, so it is bound to that thread's looper; the HTTP
     * callbacks change tv_plus visibility only through it. What 0 shows the entry, what 1 hides it
     * while keeping its space.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_plus.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_plus.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    private void checkShowXufei() {
        MyLiangHaoResponse.Item valid = getValidHaoma();
        // The entry is shown only when an item is active and its price is above zero; free items
        // never need renewal.
        if (valid != null && valid.getHaoma_info().getPrice() > 0) {//有正在使用的靓号且需付费时，显示续费入口
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    private class Adapter extends BaseAdapter<Holder, MyLiangHaoResponse.Item> {

        public Adapter(Context context, ArrayList<MyLiangHaoResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mylianghaolist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View rootView, int viewType) {
            return new Holder(rootView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Each cell is half the screen width and half as tall as it is wide; on a 1080 px wide
            // screen that is 540 by 270.
            int columnWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            holder.itemView.getLayoutParams().width = columnWidth;
            holder.itemView.getLayoutParams().height = columnWidth / 2;
            final MyLiangHaoResponse.Item item = getItem(position);

            // Selected state marks the active item, letting the item layout style it differently.
            holder.itemView.setSelected(item.getActive() == 1);
            if (item.getHaoma_info().getPrice() > 0) {
                String expiration = item.getExpiration();
                // An empty expiration is replaced by a string formatted from time 0, so it goes
                // through the same parse and day calculation as a real date.
                if (TextUtils.isEmpty(expiration)) {
                    expiration = DateUtil.formatDate(0, "yyyy-MM-dd HH:mm:ss");
                }
                long time = DateUtil.formatDate(expiration, "yyyy-MM-dd HH:mm:ss");
                long current = DateUtil.getCurrentMS();
                long ms = time - current;
                // Whole days remaining, truncated: an expiration 2.5 days ahead shows 2, and a
                // past expiration gives a negative value that the next line clamps to 0.
                long day = ms / (24 * 60 * 60 * 1000);
                day = day < 0 ? 0 : day;
                holder.tv_day.setText(String.valueOf(day) + "天");
            } else {
                // Items with a price of zero or less have no countdown.
                holder.tv_day.setText("永久");
            }
            holder.tv_haoma.setText(item.getHaoma());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any cell, including the one already active, sends an activation
                    // request for it.
                    activeHaoma(item);
                }
            });

        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_day)
        private TextView tv_day;
        @LibRecInject(R.id.tv_haoma)
        private TextView tv_haoma;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Activates the item on the server; on success it mirrors that locally by clearing every
     * active flag and setting this item's, so getValidHaoma then returns this item.
     */
    private void activeHaoma(final MyLiangHaoResponse.Item item) {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/haoma/active/" + item.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(json, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        showToastShort("该靓号已被激活");
                        for (MyLiangHaoResponse.Item horse :
                                mHaoMas) {
                            horse.setActive(0);
                        }
                        item.setActive(1);
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("激活失败");
                }

                dismissBbProgress();
                // Re-checked after activation because switching to a free or a paid item changes
                // whether the renewal entry should be visible.
                checkShowXufei();
            }
        });
    }
}
