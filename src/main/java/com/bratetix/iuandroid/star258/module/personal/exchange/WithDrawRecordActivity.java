/*
 * Shows the user's withdrawal records as a paged list with pull-down refresh and pull-up loading
 * of more pages. afterOnCreate builds the list and runs the first query behind a progress
 * indicator. The pull listener sets pageNo and currentMode before calling queryChargeRecord. The
 * response callback reads currentMode to decide whether to replace or append to mRecords, and
 * which indicator to close. Pulling the footer is allowed only when the record count is a non-zero
 * multiple of the page size, which is taken as a sign that another page may exist.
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
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.withdraw.WithDrawRecordResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

/*提现记录*/
public class WithDrawRecordActivity extends BaseActivity {

    /**
     * Request modes stored in currentMode: refresh replaces the list from page 0, load-more
     * appends the next page, and query is the first load shown with the progress indicator.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<WithDrawRecordResponse.Item> mRecords;
    private Adapter mRecordAdapter;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    /**
     * Zero-based page index sent as the "page" parameter.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it also derives the next page index and decides whether the footer
     * pull stays enabled.
     */
    private int pageNum = 15;
    private int currentMode = MODE_QUERY;//当前状态，刷新，加载下一页还是第一次查询

    /**
     * Message 0 closes the header after a refresh, or the footer after a load-more; the first
     * query closes the progress indicator directly instead of posting here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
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
        setContentView(R.layout.activity_withdrawrecord);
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
                // Refresh restarts at page 0, and because the mode is not load-more, a successful
                // response clears mRecords before adding.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page follows from how many records are held, e.g. 30 records with page
                // size 15 gives page 2, the third page; the footer is only enabled when the count
                // divides evenly.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://后退
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
        showBbProgress();
        queryChargeRecord();
    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        // Sends page and num as query parameters; both callbacks branch on currentMode as it stood
        // when the pull or first load set it.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/withdraw/list?", params,new HttpListener() {

            @Override
            public void onException(Throwable e)
            {
                // Only the first load showed the progress indicator, so only it dismisses it;
                // refresh and load-more close the pull indicator through mHandler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // On failure the footer state is recomputed from the records already held, e.g. 15
                // or 30 records allow pulling, while 0 or 17 do not.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String string)
            {
                try {
                    Gson gson = new Gson();
                    // 指定解析的数据结构
                    Type type = new TypeToken<WithDrawRecordResponse>() {
                    }.getType();
                    // 将json对象转化为WithDrawRecordResponse对象
                    WithDrawRecordResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list; any other code leaves the records as
                    // they were, and the indicators are still closed below.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<WithDrawRecordResponse.Item> records = responseResult.getData();
                        // Initial query and refresh replace the list; only load-more appends to
                        // it.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (records != null && records.size() != 0) {
                            mRecords.addAll(records);
                        }
                        mRecordAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // Reached whether parsing succeeded or threw, so the progress or pull indicator is
                // closed in every success callback.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // A full last page, e.g. 15 new records on top of 15 existing ones giving 30,
                // keeps the footer pull open; a short page such as 22 closes it.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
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

    /**
     * Binds each withdrawal Item from the shared list into one item_withdrawrecord row.
     */
    private class Adapter extends BaseAdapter<Holder, WithDrawRecordResponse.Item> {

        public Adapter(Context context, ArrayList<WithDrawRecordResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_withdrawrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(final Holder holder, int position) {
            final WithDrawRecordResponse.Item item = getItem(position);
            // Status 1 shows success and 0 shows in progress; every other value shows failed.
            if (item.getStatus() == 1) {
                holder.tv_status.setText("提现成功");
            } else if (item.getStatus() == 0) {
                holder.tv_status.setText("提现中");
            } else {
                holder.tv_status.setText("提现失败");
            }
            // created_at is read as seconds since the epoch and multiplied by 1000 to give
            // milliseconds, e.g. 60 becomes 60000, before formatting as date and time.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000,"yyyy-MM-dd HH:mm:ss"));
            holder.tv_shell.setText(item.getAmount());

        }
    }

    /**
     * Row holder whose text views are marked with their view ids for injection.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_status)
        public TextView tv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }

}
