/*
 * Shows the user's xuanxiu items in a list, loaded once when the activity is created with the
 * stored user token. The single list mTask is shared with the adapter: a reply with code "200"
 * clears it and refills it with the returned data, then the adapter is told to refresh. Each row
 * shows the item title and a status button; items marked as signed up get a disabled button, and
 * the rest open the item's url in WebViewActivity with the token appended.
 */
package com.bratetix.iuandroid.star258.module.personal.xuanxiu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.xingxiu.XuanXiuListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class MyXuanXiuListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_tasks)
    private MyRecyclerView rv_tasks;
    /**
     * This same list object is passed to the adapter, so queryTask changes it in place instead of
     * replacing it.
     */
    private ArrayList<XuanXiuListResponse.Item> mTask;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myxuanxiulist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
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
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);

        // The adapter must exist before the query runs, because the success callback writes into
        // mTask and notifies mAdapter.
        initList();
        queryTask();
    }

    private void initList() {
        mTask = new ArrayList<>();
        mAdapter = new Adapter(this, mTask);
        rv_tasks.setLayoutManager(new LinearLayoutManager(this));
        rv_tasks.setAdapter(mAdapter);
        rv_tasks.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                drawable(R.drawable.shape_div)
                .build());
    }

    private void queryTask() {
        showBbProgress();
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.action("xuanxiu_list");
        // Reads the token from App's user info, which must already be set when this screen opens.
        param.add("token",App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/?", param, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    XuanXiuListResponse res = gson.fromJson(string, XuanXiuListResponse.class);
                    if (res.getApi_code().equals("200")) {
                        ArrayList<XuanXiuListResponse.Item> tasks = res.getData();
                        // The list is cleared even when the reply has no data, so an empty or null
                        // data field shows an empty list.
                        mTask.clear();
                        if (tasks != null && tasks.size() != 0) {
                            mTask.addAll(tasks);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(res.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询任务列表失败");
                }
                // The loading indicator is dismissed after the try/catch, so it closes on success,
                // on a non-200 code and on a parse failure.
                dismissBbProgress();
            }
        });
    }


    /**
     * Binds one Item per row through getItem(position) from the shared list, using the
     * item_myxuanxiulist layout.
     */
    private class Adapter extends BaseAdapter<Holder, XuanXiuListResponse.Item> {

        public Adapter(Context context, ArrayList<XuanXiuListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_myxuanxiulist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final XuanXiuListResponse.Item item = getItem(position);
            holder.tv_task.setText(item.getTitle());
            // Only a baoming value of exactly "1" counts as signed up; any other value, including
            // null, shows the sign-up action.
            if ("1".equals(item.getBaoming())) {
                holder.tv_status.setText("已报名");
                holder.tv_status.setEnabled(false);
            } else {
                holder.tv_status.setText("去报名");
                holder.tv_status.setEnabled(true);
                holder.tv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // The page opens with an empty title, and its url is the item url followed
                        // by "?token=" and the current token.
                        intent.putExtra("url", item.getUrl()+"?token="+App.getApp().getUserInfo().getToken());
                        intent.putExtra("title", "");
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_task)
        public TextView tv_task;
        @LibRecInject(R.id.tv_status)
        public TextView tv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }

}
