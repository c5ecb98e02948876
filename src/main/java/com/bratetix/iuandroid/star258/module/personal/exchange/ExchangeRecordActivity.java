/*
 * Shows a paged history of the user's point exchanges, with pull-down to reload from the first
 * page and pull-up to append the next page. Every fetch goes through queryChargeRecord, and the
 * currentMode value set just before each call decides whether results replace or extend mRecords.
 * It also decides how the loading indicator is dismissed. After each response the footer pull is
 * enabled only when the list length suggests another full page may exist. Finishing a pull is
 * routed through mHandler, which calls headFinish or footFinish according to the same mode.
 */
package com.bratetix.iuandroid.star258.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bratetix.iuandroid.star258.pojo.withdraw.ExchangeRecordResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class ExchangeRecordActivity extends BaseActivity {

    /**
     * Mode values stored in currentMode: REFRESH clears then reloads, LOADMORE appends, QUERY is
     * the initial load that uses the progress dialog instead of the pull indicators.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    @Inject(value = R.id.iv_back)
    private ImageView iv_back;
    @Inject(value = R.id.rv_record)
    private MyRecyclerView rv_record;
    @Inject(value = R.id.pullView)
    private PullLayout pullView;

    private Adapter mRecordAdapter;
    private ArrayList<ExchangeRecordResponse.Item> mRecords;

    /**
     * Page index sent as "page"; the first load and every refresh use 0.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; the footer logic also uses it to guess whether more pages remain.
     */
    private int pageNum = 15;

    /**
     * Starts as MODE_QUERY so the first response dismisses the progress dialog; later it holds
     * whichever pull last fired, as nothing resets it.
     */
    private int currentMode = MODE_QUERY;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchangerecord);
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
                // A refresh restarts from page 0 and, in REFRESH mode, the response replaces the
                // whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is derived from how many records are loaded; for example, 30
                // records with page size 15 requests page 2.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter must be bound to mRecords before the first response arrives, since the
        // callback mutates that list and notifies the adapter.
        initList();
        showBbProgress();
        queryChargeRecord();
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div).build();

        rv_record.addItemDecoration(itemDecoration);
    }

    /**
     * 兑换记录
     */
    private void queryChargeRecord() {
        // Requests page pageNo of size pageNum. The success and failure callbacks both end by
        // clearing the active indicator and recomputing whether pull-up is allowed.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/exchange/list?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ExchangeRecordResponse> typeToken = new TypeToken<ExchangeRecordResponse>() {
                    };
                    Type type = typeToken.getType();
                    ExchangeRecordResponse responseResult = gson.fromJson(t, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ExchangeRecordResponse.Item> records = responseResult.getData();
                        // In every mode except LOADMORE the old records are dropped, so refreshes
                        // and the initial query show only the fetched page.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        // A null or empty page adds nothing; after a refresh that leaves the list
                        // empty.
                        if (records != null && records.size() != 0) {
                            mRecords.addAll(records);
                        }
                        mRecordAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }

                // Only the initial query showed the progress dialog; pull modes instead finish the
                // PullLayout indicator via the handler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Pull-up stays on only for a non-zero multiple of the page size: 30 records
                // enables it, 22 disables it (a short last page), and 0 disables it.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onException(Throwable e) {
                // On a network failure the records are kept as they were, and the indicator and
                // footer state are updated the same way as on success.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed, so it runs messages on that thread's looper;
     * message 0 finishes the pull indicator that currentMode names.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any mode other than REFRESH finishes the footer; in QUERY mode this path is
                    // never reached, because the callbacks dismiss the progress dialog instead.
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
     * Sends message 0 so mHandler performs the head or foot finish.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(value = R.id.tv_rmb)
        public TextView tv_rmb;
        @LibRecInject(value = R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(value = R.id.tv_status)
        public TextView tv_status;
        @LibRecInject(value = R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(value = R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(value = R.id.tv_unit1)
        public TextView tv_unit1;
        @LibRecInject(value = R.id.tv_tip)
        public TextView tv_tip;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, ExchangeRecordResponse.Item> {

        public Adapter(Context ctx, ArrayList<ExchangeRecordResponse.Item> data) {
            super(ctx, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_exchangerecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            ExchangeRecordResponse.Item item = (ExchangeRecordResponse.Item) getItem(position);
            holder.tv_rmb.setText(item.getExchange_amount());
            holder.tv_status.setText(item.getReceive_amount());
            // created_at is parsed as seconds and multiplied by 1000 into milliseconds; for
            // example "1500000000" becomes 1500000000000.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_shell.setText(item.getReceive_amount());
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            holder.tv_unit1.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
            // Builds the row caption from the configured point name followed by the suffix "兑换"
            // (exchange).
            holder.tv_tip.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "兑换");
        }
    }
}
