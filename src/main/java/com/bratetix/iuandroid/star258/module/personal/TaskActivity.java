/*
 * Lists tasks from the server and turns each row's status text into an action. afterOnCreate
 * disables the pull layout's header and footer, sets up the list and loads it once; the only later
 * reload follows a claimed reward. Status 0 rows open EditInfoActivity or leave for the live
 * screen, depending on task id. Status 1 rows claim the reward through lingExp, and status 2 rows
 * are disabled. Leaving for live finishes this screen and then, after a delay, posts an event on
 * EventBus for subscribers elsewhere.
 */
package com.bratetix.iuandroid.star258.module.personal;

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
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.event.SkipToLiveEvent;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.personal.TaskResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

import org.greenrobot.eventbus.EventBus;

public class TaskActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_tasks)
    private MyRecyclerView rv_tasks;

    /**
     * The list handed to the adapter. queryTask refills this same object rather than replacing it.
     */
    private ArrayList<TaskResponse.Task> mTask;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_task);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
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
        // With both header and footer off, pull gestures neither refresh nor load more; data comes
        // only from queryTask.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        initList();
        queryTask();
    }

    private void initList() {
        mTask = new ArrayList<>();
        mAdapter = new Adapter(this, mTask);
        rv_tasks.setLayoutManager(new LinearLayoutManager(this));
        rv_tasks.setAdapter(mAdapter);
        rv_tasks.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    private class Adapter extends BaseAdapter<Holder, TaskResponse.Task> {

        public Adapter(Context mContext, ArrayList<TaskResponse.Task> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_tasklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            TaskResponse.Task item = getItem(position);
            // Rows are recycled, so listeners set in an earlier bind stay attached unless
            // overwritten; status 2 gets no new listener.
            holder.tv_task.setText(item.getName());
            holder.tv_status.setText(item.getBtntxt());
            // 任务状态 0 未完成，是跳转
            // 1 完成,显示领取
            // 2 已领取过了
            switch (item.getStatus()) {
                // Status 0 clears any old listener first, so a task id other than "101" or "102"
                // shows an enabled button that does nothing.
                case 0:
                    holder.tv_status.setEnabled(true);
                    holder.tv_status.setOnClickListener(null);
                    // Id "101" opens EditInfoActivity; id "102" leaves for the live screen through
                    // skipToLive.
                    if (item.getId().equals("101")) {
                        holder.tv_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 进入修改资料页面
                                startActivity(EditInfoActivity.class);
                            }
                        });
                    } else if (item.getId().equals("102")) {
                        holder.tv_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳到直播页面
                                skipToLive();
                            }
                        });
                    }
                    break;
                case 1:
                    holder.tv_status.setEnabled(true);
                    // Claims the reward for this row's task id. The reply then reloads the list,
                    // so the row picks up its new status on the next bind.
                    holder.tv_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lingExp(item.getId());
                        }
                    });
                    break;
                case 2:
                    // A disabled view does not deliver clicks, so a listener left over from an
                    // earlier bind does not fire.
                    holder.tv_status.setEnabled(false);
                    break;
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_status)
        public TextView tv_status;
        @LibRecInject(R.id.tv_task)
        public TextView tv_task;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows progress, fetches the list, and on code "200" replaces its contents; null or empty
     * data leaves the list empty. Other codes and parse errors show a toast instead. Progress is
     * dismissed on every path.
     */
    private void queryTask() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/task/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    TaskResponse res = gson.fromJson(responseInfo, TaskResponse.class);
                    if (res.getApi_code().equals("200")) {
                        ArrayList<TaskResponse.Task> tasks = res.getData();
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
                dismissBbProgress();
            }
        });
    }

    /**
     * finish() runs first, and the event goes out 250ms later through mHandler rather than at
     * once. That Handler was created with the activity on the main thread, so the post runs there
     * after the screen has begun closing.
     */
    private void skipToLive() {
        finish();
        mHandler.sendEmptyMessageDelayed(0, 250);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // SkipToLiveEvent(0) reaches whichever subscribers are registered on the
                    // default EventBus at that moment.
                    EventBus.getDefault().post(new SkipToLiveEvent(0));
                    break;
            }
        }
    };

    /**
     * Sends the task id as the "id" parameter. On code "200" it shows a toast and calls queryTask,
     * so the list reflects the claimed state; other codes show the server message.
     */
    private void lingExp(String taskid) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", taskid);
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/task/ling?", params, new HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(responseInfo, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("成功领取奖励");
                        queryTask();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("领取奖励失败");
                }
                dismissBbProgress();
            }
        });
    }
}
