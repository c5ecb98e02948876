/*
 * Lets the user pick a start and end date and queries the total live-streaming time for that
 * range. initViews sets both dates to today. Tapping a date row opens one shared DateDialog whose
 * confirm callback writes into startTimeStr or endTimeStr and the matching label. The query button
 * runs checkInput on the label texts and, if it passes, queryInfo. The success callback passes
 * total_time to handler, which parses it as seconds and shows it through formatSecond. Pulling the
 * header and footer is turned off, so the screen never refreshes by pulling.
 */
package com.bratetix.iuandroid.star258.module.personal.livetime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.bratetix.iuandroid.star258.pojo.personal.TotalTimeResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.DateDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.util.DateUtil;

public class HistoryTimeActivity extends BaseActivity{
    @Inject(R.id.iv_back)
    private ImageView back;
    @Inject(R.id.start_time)
    private TextView startTime;
    @Inject(R.id.end_time)
    private TextView endTime;
    @Inject(R.id.start_time_ll)
    private LinearLayout start_time_ll;
    @Inject(R.id.end_time_ll)
    private LinearLayout end_time_ll;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.tv_time)
    private TextView time;
    @Inject(R.id.tv_query)
    private TextView tv_query;

    /**
     * Values sent as "begin" and "end"; they are set together with their labels, so they match
     * what checkInput validates.
     */
    private String startTimeStr;
    private String endTimeStr;
    /**
     * Created on first use and reused; its listener is replaced on every open.
     */
    private DateDialog mDateDialog;

    /**
     * Filled by checkInput while validating the chosen range.
     */
    private Date dateStart;
    private Date dateEnd;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_history_time);
    }

    @Override
    protected void initViews() {
        // Uses the same yyyy-MM-dd pattern that checkInput parses, so the default dates always
        // validate as a one-day range.
        String time = DateUtil.getCurrentDate("yyyy-MM-dd");
        endTime.setText(time);
        startTime.setText(time);
        startTimeStr=time;
        endTimeStr=time;
    }

    /**
     * Splits a second count into hours, minutes and seconds and drops leading zero units, e.g.
     * 3725 gives 1, 2 and 5 and prints "1时2分5秒", 125 prints "2分5秒" and 45 prints "45秒". A null
     * argument keeps "0秒". The argument must be an Integer, as the int passed by handler becomes
     * after autoboxing, and the comma flag groups thousands, e.g. 1234 hours prints as 1,234.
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null or empty total is shown as 0 seconds.
            String obj = (String) msg.obj;
            int timeObj=0;
            if (obj != null && !obj.equals("")) {
                timeObj = Integer.valueOf(obj);
            }
            time.setVisibility(View.VISIBLE);
            time.setText("查询结果：直播时长"+ formatSecond(timeObj));
        }
    };

    @Override
    protected void onSetListener() {
        back.setOnClickListener(this);
        start_time_ll.setOnClickListener(this);
        end_time_ll.setOnClickListener(this);
        tv_query.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back://后退
                this.finish();
                break;
            case R.id.start_time_ll:
                showDateDialog(0);
                break;
            case R.id.end_time_ll:
                showDateDialog(1);
                break;
            case R.id.tv_query:
                boolean result = checkInput();
                if (result) {
                    queryInfo();
                }
                break;
        }
    }

    /**
     * witch 0 targets the start date and 1 the end date.
     */
    private void showDateDialog(final int witch) {
        if (mDateDialog == null)
        {
            mDateDialog = new DateDialog(this);
        }
        // Replacing the listener on each open makes the one dialog write to whichever row was
        // tapped last.
        mDateDialog.setListener(new DateDialog.Listener() {
            @Override
            public void onConfirm(String time) {
                if (witch == 0) {
                    startTimeStr = time;
                    startTime.setText(startTimeStr);
                } else if (witch == 1) {
                    endTimeStr = time;
                    endTime.setText(endTimeStr);
                }
            }
        });
        mDateDialog.show();
    }

    private void queryInfo() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Page, size and start are fixed; only the date range varies between queries.
        params.add("page", "0");
        params.add("num", "15");
        params.add("start", "0");
        params.add("begin", startTimeStr);
        params.add("end", endTimeStr);

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live_anytime?", params,new HttpListener() {
            @Override
            public void onException(Throwable e)
            {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string)
            {
                Gson gson = new Gson();
                // 指定解析的数据结构
                Type type = new TypeToken<TotalTimeResponse>() {
                }.getType();
                // 将json对象转化为TotalTimeResponse对象
                try {
                    TotalTimeResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" updates the result; otherwise nothing is shown, but the
                    // progress indicator is still dismissed.
                    if (responseResult.getApi_code().equals("200")) {
                        Message msg = Message.obtain();
                        // total_time is handed over as the message object; handler casts it to
                        // String.
                        msg.obj = responseResult.getData().getTotal_time();
                        handler.sendMessage(msg);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                dismissBbProgress();
            }
        });
    }


    /**
     * Checks in order that both labels are non-empty, parse as yyyy-MM-dd, start is not after end,
     * neither is after now, and the span is at most 30 days; the first failure shows a toast and
     * returns false.
     */
    public boolean checkInput() {
        if (TextUtils.isEmpty(startTime.getText().toString())) {
            showToastShort("请输入开始时间~");
            return false;
        } else if (TextUtils.isEmpty(endTime.getText().toString())) {
            showToastShort("请输入结束时间~");
            return false;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dateStart = dateFormat.parse(startTime.getText().toString());
                dateEnd = dateFormat.parse(endTime.getText().toString());

                // Equal dates pass, so a single-day query is allowed.
                if (dateStart.getTime()>dateEnd.getTime()) {
                    showToastShort("开始时间需要小于结束时间哦~~");
                    return false;
                }
                // A parsed date is midnight of that day, so today's date passes against the
                // current time.
                if (dateStart.getTime()>new Date().getTime()) {
                    showToastShort("开始时间大于现在时间哦~~");
                    return false;
                }
                if (dateEnd.getTime()>new Date().getTime()) {
                    showToastShort("结束时间大于现在时间哦~~");
                    return false;
                }
                // The millisecond span is divided by a day's length, and integer division drops
                // any remainder, e.g. day 1 to day 31 is 30 and passes while day 1 to day 32 is 31
                // and is refused.
                if ((dateEnd.getTime()-dateStart.getTime())/(24*60*60*1000)>30) {
                    showToastShort("最多只能查询30天哦~");
                    return false;
                }
            } catch (ParseException e) {
                // Label text that does not match yyyy-MM-dd is rejected with a format toast.
                e.printStackTrace();
                showToastShort("数据格式有误！");
                return  false;
            }
            return true;
        }
    }
}
