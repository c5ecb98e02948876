/*
 * Shows the user's point balance and a fixed menu of point amounts that can be exchanged for
 * balance, and lets the user submit an exchange by tapping an amount. On start, afterOnCreate
 * shows the cached point count, builds the list and fetches user details. The response supplies
 * the conversion rate that every row multiplies its amount by. Tapping a row posts the exchange,
 * and a success triggers another user fetch. If that fetch's saveUserInfo call succeeds, an
 * EventBus post reaches onUserInfoChanged, which refreshes the point display; registration in
 * afterOnCreate and unregistration in onDestroy bracket that subscription.
 */
package com.bratetix.iuandroid.star258.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeActivity extends BaseActivity {

    @Inject(value = R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(value = R.id.pullView)
    private PullLayout pullView;
    @Inject(value = R.id.iv_back)
    private ImageView iv_back;
    @Inject(value = R.id.tv_exchangerecord)
    private TextView tv_exchangerecord;
    @Inject(value = R.id.tv_point)
    private TextView tv_point;
    @Inject(value = R.id.tv_pointname)
    private TextView tv_pointname;

    private Adapter mAdapter;
    /**
     * The point amounts offered for exchange; initList fills it once and the adapter reads it, so
     * the list never changes afterwards.
     */
    private ArrayList<Float> mList;

    /**
     * Multiplier from points to balance used by every row; it stays 1 until a successful user
     * response replaces it with JF_XNB, so until then each row shows a balance equal to its point
     * amount.
     */
    private float rate = 1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchange);
    }

    @Override
    protected void initViews() {
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_exchangerecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exchangerecord:
                startActivity(ExchangeRecordActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration is required for onUserInfoChanged to receive events; it must be undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Both pull directions are disabled, so the PullLayout only wraps the content and never
        // triggers a refresh or load.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);

        // Shows the locally stored point count immediately; onUserInfoChanged replaces it once the
        // network data is saved.
        tv_point.setText(App.getApp().getUserInfo().getPoint());

        // The list and adapter must exist before getUserInfo, because its success callback calls
        // mAdapter to redraw rows with the new rate.
        initList();

        showBbProgress();
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches user details, updates rate, redraws the rows and, when saving succeeds, broadcasts
     * the stored UserInfo. Both the first load and each successful exchange call it.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常，请稍后再试");
            }

            @Override
            public void onHttpSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(t, type);
                    // Only api_code "200" updates anything; other codes leave rate and the stored
                    // user unchanged and just hide the progress.
                    if (responseResult.getApi_code().equals("200")) {
                        rate = responseResult.getJF_XNB();
                        mAdapter.notifyDataSetChangedHandler();
                        // The event is posted only when saveUserInfo returns true, and it carries
                        // the object App now holds, not the raw response.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());//保存成功，发消息出去
                        }
                    }
                } catch (Exception e) {
                }
                // Runs after the try block, so a parse failure or non-200 code still hides the
                // progress indicator shown in afterOnCreate.
                dismissBbProgress();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        tv_point.setText(App.getApp().getUserInfo().getPoint());
    }

    private void initList() {
        mList = new ArrayList<>();

        float f1 = 100;
        float f2 = 200;
        float f3 = 300;
        float f4 = 500;
        float f5 = 1000;

        mList.add(f1);
        mList.add(f2);
        mList.add(f3);
        mList.add(f4);
        mList.add(f5);

        mAdapter = new Adapter(this, mList);
        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);


        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div).build();

        rv_list.addItemDecoration(itemDecoration);
    }

    /**
     * Posts the chosen point amount as the "amount" parameter. No progress indicator is shown, and
     * a success re-runs getUserInfo so both rate and point display refresh; a failure code shows
     * the server's api_msg.
     */
    private void withDraw(String amount) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", amount);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/exchange?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typeToken.getType();
                    ResponseResult responseResult = gson.fromJson(t, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("兑换申请成功");
                        getUserInfo();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(value = R.id.tv_point)
        public TextView tv_point;
        @LibRecInject(value = R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(value = R.id.tv_pointname)
        public TextView tv_pointname;
        @LibRecInject(value = R.id.tv_unit)
        public TextView tv_unit;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, Float> {

        public Adapter(Context ctx, ArrayList<Float> data) {
            super(ctx, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchangevalue, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Captured as final so the click listener below submits the same amount this row
            // displays.
            final float value = getItem(position);
            holder.tv_point.setText(StringUtil.formatDecimal(value, "0"));
            // The balance column is amount times rate, formatted with pattern "0"; for example,
            // with rate 0.5 the 300 row shows 150.
            holder.tv_shell.setText(StringUtil.formatDecimal(rate * value, "0"));
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same formatted string that tv_point shows, so 100 is submitted as
                    // "100".
                    withDraw(StringUtil.formatDecimal(value, "0"));
                }
            });
        }
    }
}
