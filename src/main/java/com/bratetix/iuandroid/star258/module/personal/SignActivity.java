/*
 * Daily sign-in screen with two views under one header: a sign card showing today's day, weekday
 * and sign button, and a month grid that marks days already signed. afterOnCreate builds the
 * current month's cells, then fetches the sign record. That query and the sign request both store
 * the parsed reply in mSign, refill mSigns, refresh the grid, recompute isTodaySigned and post a
 * message to mHandler, which writes the tip and button text. The grid adapter reads mSigns while
 * binding, so any change to it must be followed by a notify. The switch icon toggles which view is
 * visible.
 */
package com.bratetix.iuandroid.star258.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.personal.SignInListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

/**
 * 每日签到页面
 */

public class SignActivity extends BaseActivity {
    /**
     * Display modes for the switch icon. currentMode starts as MODE_CALENDAR because afterOnCreate
     * flips it once, so the screen opens on the sign card.
     */
    private static final int MODE_SIGN = 0;
    private static final int MODE_CALENDAR = 1;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_switch)
    private ImageView iv_switch;
    @Inject(R.id.signRL)
    private RelativeLayout signRL;
    @Inject(R.id.calendarLL)
    private LinearLayout calendarLL;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    @Inject(R.id.tv_date)
    private TextView tv_date;
    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_status)
    private TextView tv_status;
    @Inject(R.id.tv_ym)
    private TextView tv_ym;
    @Inject(R.id.rv_calendar)
    private MyRecyclerView rv_calendar;

    private int currentMode = MODE_CALENDAR;
    /**
     * English month abbreviations, indexed by month number minus one, used for the header label.
     */
    private String[] monthList = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Grid cells for the current month: leading nulls pad up to the first weekday, followed by one
     * value per day.
     */
    private ArrayList<Long> mDates;

    private String mYear;
    private String mMonth;
    private Adapter mAdapter;

    /**
     * Last reply parsed by either request; mHandler reads its message when it updates the card.
     */
    private SignInListResponse mSign;
    /**
     * Sign times from the server. They are multiplied by 1000 before formatting, which puts them
     * in the same unit as getCurrentMS().
     */
    private ArrayList<Long> mSigns;

    /**
     * Starts false and is only ever set to true, by checkTodaySigned, so once set it stays set for
     * the activity's life. It decides whether tapping the status text sends a sign request.
     */
    private boolean isTodaySigned = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_status:
                // Tapping when already signed does nothing; otherwise a sign request is sent, and
                // its reply updates the grid and status.
                if (isTodaySigned) {
                    //   已经签到
                } else {
                    signIn();
                }
                break;
            case R.id.iv_switch:
                switchMode();
                break;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so both views keep their space in the layout. The icon is
     * set to the picture of the other mode.
     */
    private void switchMode() {
        if (currentMode == MODE_SIGN) {
            currentMode = MODE_CALENDAR;
            signRL.setVisibility(View.INVISIBLE);
            calendarLL.setVisibility(View.VISIBLE);
            iv_switch.setImageResource(R.drawable.sign_img);
        } else {
            currentMode = MODE_SIGN;
            signRL.setVisibility(View.VISIBLE);
            calendarLL.setVisibility(View.INVISIBLE);
            iv_switch.setImageResource(R.drawable.sign_calendar);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        switchMode();
        String week = getDayInWeek(DateUtil.getDayInWeek(DateUtil.getCurrentMS()));
        tv_week.setText(week);

        mYear = DateUtil.formatDate(DateUtil.getCurrentMS(), "yyyy");
        // Month without a leading zero, e.g. "3". The same string builds dates such as year-3-01
        // in initList, getTotalDay and getFirstDayWeek, so mYear and mMonth must be set before
        // initList runs.
        mMonth = DateUtil.formatDate(DateUtil.getCurrentMS(), "M");

        int monthint = Integer.parseInt(mMonth);

        // For month 3 the index is 2, which gives "Mar" followed by a dot and the year.
        tv_ym.setText(monthList[monthint - 1] + "." + mYear);
        tv_date.setText(DateUtil.formatDate(DateUtil.getCurrentMS(), "dd"));

        // initList must run before querySignList so that mSigns and mAdapter exist when the reply
        // arrives.
        initList();

        querySignList();
    }

    /**
     * Maps the weekday number, 1 for Sunday through 7 for Saturday, to its Chinese name. Any other
     * value falls back to Sunday.
     */
    public String getDayInWeek(int d) {
        String s = "星期日";
        switch (d) {
            case 1:
                s = "星期日";
                break;

            case 2:
                s = "星期一";
                break;

            case 3:
                s = "星期二";
                break;

            case 4:
                s = "星期三";
                break;

            case 5:
                s = "星期四";
                break;

            case 6:
                s = "星期五";
                break;
            case 7:
                s = "星期六";
                break;
        }
        return s;
    }

    /**
     * Binds grid cells. Null items are padding cells; non-null items are checked day by day
     * against mSigns.
     */
    private class Adapter extends BaseAdapter<Holder, Long> {

        public Adapter(Context mContext, ArrayList<Long> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_calendar, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Cells are sized from the screen width less 30dp. On a 1080px screen at density 3
            // that is 990px, giving cells 141px wide and 110px high and a 90px square date label;
            // integer division drops the remainders.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(30, getContext());
            holder.itemView.getLayoutParams().width = width / 7;
            holder.itemView.getLayoutParams().height = width / 9;

            holder.tv_date.getLayoutParams().width = width / 11;
            holder.tv_date.getLayoutParams().height = width / 11;

            Long time = getItem(position);

            if (time != null) {
                holder.tv_date.setText(DateUtil.formatDate(time, "d"));
                boolean signed = false;
                // Linear scan for each cell. Two times match when their year-month-day strings are
                // equal, so the time of day is ignored.
                for (long s : mSigns) {
                    String sign = DateUtil.formatDate(s * 1000, "yyyy-MM-dd");
                    String current = DateUtil.formatDate(time, "yyyy-MM-dd");
                    if (sign.equals(current)) {
                        signed = true;
                        break;
                    }
                }
                if (signed) {
                    // The selected state is what marks a signed day in the grid.
                    holder.tv_date.setSelected(true);

                } else {
                    holder.tv_date.setSelected(false);

                }
            } else {
                // Padding cells are reset explicitly because recycled views keep the text and
                // selection from their last bind.
                holder.tv_date.setText("");
                holder.tv_date.setSelected(false);

            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_date)
        private TextView tv_date;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private void initList() {
        mSigns = new ArrayList<>();
        mDates = new ArrayList<>();
        // Uses the same 1-to-7 numbering with Sunday first. A first-day value of 4 gives three
        // nulls, so day 1 sits in the fourth column of the 7-wide grid.
        for (int i = getFirstDayWeek() - 1; i > 0; i--) {
            mDates.add(null);
        }
        int n = getTotalDay();
        for (int m = 1; m <= n; m++) {
            // Each day's date string goes through DateUtil.formatDate and is parsed as a Long.
            // This is the value the adapter later formats back into a date.
            mDates.add(Long.valueOf(DateUtil.formatDate(mYear + "-" + mMonth + "-" + m, "yyyy-MM-d")));
        }
        mAdapter = new Adapter(this, mDates);
        // Seven columns, matching the Sunday-first padding.
        rv_calendar.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 7));
        rv_calendar.setAdapter(mAdapter);

    }

    private int getTotalDay() {
        // Takes the first of the next month and steps back one day. That date's day-of-month is
        // the month length, e.g. 29 for a leap-year February.
        long nextfirstday = DateUtil.getDateOff(mYear + "-" + mMonth + "-01", Calendar.MONTH, 1, "yyyy-MM-dd");
        String lastdaystring = DateUtil.formatDate(DateUtil.getDateOff(nextfirstday, Calendar.DAY_OF_MONTH, -1), "d");
        int das = Integer.parseInt(lastdaystring);
        return das;
    }

    private int getFirstDayWeek() {
        return DateUtil.getDayInWeek(mYear + "-" + mMonth + "-01", "yyyy-MM-dd");
    }

    private void querySignList() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/see-signin?", null, new HttpListener() {
            @Override
            public void onException(Throwable ex) {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    mSign = gson.fromJson(responseInfo, SignInListResponse.class);
                    // Only code "200" updates state; other codes show the server message. A parse
                    // failure or a missing field lands in the catch and shows a toast.
                    // dismissBbProgress runs on every success-callback path.
                    if (mSign.getApi_code().equals("200")) {
                        ArrayList<Long> signs = mSign.getUsersign_time();
                        // Cleared and refilled in place so the adapter sees the new record when it
                        // binds. A null or empty list leaves no day marked.
                        mSigns.clear();
                        if (signs != null && signs.size() != 0) {
                            mSigns.addAll(signs);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                        checkTodaySigned();
                        showInfo();
                    } else {
                        showToastShort(mSign.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询签到记录失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Compares today's date string with each sign time and stops at the first match. An empty
     * record leaves the flag unchanged.
     */
    private void checkTodaySigned() {
        String today = DateUtil.formatDate(DateUtil.getCurrentMS(), "yyyy-MM-dd");
        if (mSigns == null || mSigns.size() == 0) {
            return;
        }
        for (long time : mSigns) {
            String times = DateUtil.formatDate(time * 1000, "yyyy-MM-dd");
            if (times.equals(today)) {
                isTodaySigned = true;
                break;
            }
        }
    }

    /**
     * The view update is posted to mHandler rather than done here. The Handler is a field built
     * while the activity is constructed on the main thread, so handleMessage runs there.
     */
    private void showInfo() {
        if (mSign != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void signIn() {
        showBbProgress();
        // The reply is parsed as the same list type and handled exactly like querySignList's
        // reply, so the grid and status refresh from the returned record.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/signin?", null, new HttpListener() {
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
                    mSign = gson.fromJson(responseInfo, SignInListResponse.class);
                    if (mSign.getApi_code().equals("200")) {
                        ArrayList<Long> signs = mSign.getUsersign_time();
                        mSigns.clear();
                        if (signs != null && signs.size() != 0) {
                            mSigns.addAll(signs);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                        checkTodaySigned();
                        showInfo();
                    } else {
                        showToastShort(mSign.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("签到失败");
                }
                dismissBbProgress();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Writes the server's message, re-reads today's date, and sets the button text
                    // from isTodaySigned, which checkTodaySigned updated before this message was
                    // sent.
                    tv_tip.setText(mSign.getMessage());

                    tv_date.setText(DateUtil.formatDate(DateUtil.getCurrentMS(), "dd"));
                    if (isTodaySigned) {
                        tv_status.setText("已签到");
                    } else {
                        tv_status.setText("签到");
                    }
                    break;
            }
        }
    };
}
