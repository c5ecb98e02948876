/*
 * Shows today's and the all-time live-streaming totals and opens HistoryTimeActivity for a
 * date-range query. afterOnCreate turns off pulling, shows progress and calls getUserList, which
 * sends two independent GET requests. Each successful response posts the first item's total_time
 * to handler with what 0 for today or 1 for all time, and handler parses it as seconds and formats
 * it. Each callback dismisses the progress indicator on its own.
 */
package com.bratetix.iuandroid.star258.module.personal.livetime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.personal.LiveTimeResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;

public class LiveTimeActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView back;
    @Inject(R.id.lv_history_time)
    private LinearLayout historyLv;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.tv_today_time)
    private TextView todayTime;
    @Inject(R.id.tv_history_time)
    private TextView historyTime;

    /**
     * Same split as the history screen, e.g. 59 prints "59秒" and 61 prints "1分1秒"; the argument
     * must be an Integer, as the autoboxed int from handler is.
     */
    private String formatSecond(Object second) {
        String html = "0秒";
        if (second != null) {
            int s = (int) second;
            Integer hours = s / 3600;//小时
            Integer minutes = s / 60 - hours * 60;//分钟
            Integer seconds = s - minutes * 60 - hours * 60 * 60;//秒

            if (hours > 0) {
                html = String.format("%1$,d时%2$,d分%3$,d秒", hours, minutes, seconds);
            } else if (minutes > 0) {
                html = String.format("%1$,d分%2$,d秒", minutes, seconds);
            } else {
                html = String.format("%1$,d秒", seconds);
            }
        }
        return html;
    }

    /**
     * msg.what picks the target view, 0 for today's total and 1 for the all-time total; any other
     * value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // A null or empty total is shown as 0 seconds.
                    String total_time = (String) msg.obj;
                    int todayStr=0;
                    if (total_time != null && !total_time.equals("")) {
                        todayStr = Integer.valueOf(total_time);
                    }
                    todayTime.setText(formatSecond(todayStr));
                    break;
                case 1:
                    String history_time = (String) msg.obj;
                    int historystr=0;
                    if (history_time != null && !history_time.equals("")) {
                        historystr = Integer.valueOf(history_time);
                    }
                    historyTime.setText(formatSecond(historystr));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_live_time);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back://后退
                this.finish();
                break;
            case R.id.lv_history_time:
                // Opens the date-range query screen.
                startActivity(HistoryTimeActivity.class);
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        back.setOnClickListener(this);
        historyLv.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Pulling is disabled here, so the totals are loaded only once per creation.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        showBbProgress();
        getUserList();

    }

    private void getUserList() {
        // Today's total; no request parameters are sent.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/total_time_today?", null,new HttpListener() {
            @Override
            public void onException(Throwable e)
            {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string)
            {
                super.onHttpSuccess(string);
                Gson gson = new Gson();
                // 指定解析的数据结构
                Type type = new TypeToken<LiveTimeResponse>() {
                }.getType();
                // 将json对象转化为LiveTimeResponse对象
                LiveTimeResponse responseResult = gson.fromJson(string, type);
                // Only api_code "200" posts a value; the progress indicator is dismissed in either
                // case.
                if (responseResult.getApi_code().equals("200")) {
                    ArrayList<LiveTimeResponse.Item> item = responseResult.getData();
                    Message msg = Message.obtain();
                    // Only the first element of data is read.
                    msg.obj = item.get(0).getTotal_time();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                dismissBbProgress();
            }
        });


        // The all-time total is requested without waiting for the first call; each result updates
        // its own view by what, so the arrival order does not matter.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live_time_all?", null,new HttpListener() {
            @Override
            public void onException(Throwable e)
            {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string)
            {
                super.onHttpSuccess(string);
                Gson gson = new Gson();
                // 指定解析的数据结构
                Type type = new TypeToken<LiveTimeResponse>() {
                }.getType();
                // 将json对象转化为LiveTimeResponse对象
                LiveTimeResponse responseResult = gson.fromJson(string, type);
                if (responseResult.getApi_code().equals("200")) {
                    ArrayList<LiveTimeResponse.Item> item = responseResult.getData();
                    Message msg = Message.obtain();
                    msg.obj = item.get(0).getTotal_time();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                dismissBbProgress();
            }
        });

    }
}
