/*
 * Shows the twelve zodiac signs as selectable buttons and returns the chosen sign to the calling
 * screen as an id string "1".."12" plus its Chinese name. A sign is chosen by tapping a button, by
 * a "starid" passed in the starting intent, or by a server auto-match. Auto-match needs a stored
 * birthday; without one, a date dialog saves the birthday to the server. The saved user info then
 * comes back over EventBus. Every selection path ends in initSelect, which keeps the button
 * states, selectIndex, selectStar and the two header labels consistent.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.IntResponse;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.DateDialog;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 星座匹配
 */
public class StarMatchActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.star_btn_aquarius)
    private TextView aquarius;
    @Inject(R.id.star_btn_aries)
    private TextView aries;
    @Inject(R.id.star_btn_automatch)
    private TextView autoMatch;
    @Inject(R.id.star_btn_cancer)
    private TextView cancer;
    @Inject(R.id.star_btn_capricorn)
    private TextView capricorn;
    @Inject(R.id.star_btn_gemini)
    private TextView gemini;
    @Inject(R.id.star_btn_leo)
    private TextView leo;

    @Inject(R.id.star_btn_libra)
    private TextView libra;
    @Inject(R.id.star_btn_pisces)
    private TextView pisces;
    @Inject(R.id.star_btn_sagittaus)
    private TextView sagittaus;

    @Inject(R.id.star_btn_scorpio)
    private TextView scorpio;
    @Inject(R.id.star_btn_taurus)
    private TextView taurus;
    @Inject(R.id.star_btn_virgo)
    private TextView virgo;

    /**
     * Shows the user's own constellation (or "未知" when no birthday is stored) until a sign is
     * selected; initSelect then overwrites it with the selected sign's name.
     */
    @Inject(R.id.tv_mystar)
    private TextView tv_mystar;

    /**
     * Relabelled by initSelect so the header reads as "your selected sign" instead of describing
     * the user's own sign.
     */
    @Inject(R.id.tv_tip)
    private TextView tv_tip;


    /**
     * Created on the first showDateDialog call and reused afterwards, so its listener is attached
     * only once.
     */
    private DateDialog mDateDialog;

    /**
     * Sign number as a string, "1" for 白羊座 through "12" for 双鱼座; seeded from the intent and
     * rewritten by initSelect, then returned as the "starid" extra.
     */
    private String selectIndex;
    /**
     * Chinese name of the selected sign, returned as "starname"; it stays null until initSelect
     * matches one of its twelve cases.
     */
    private String selectStar;

    /**
     * Decides what the auto-match button does: request a match when true, open the birthday dialog
     * when false. It is refreshed from App user info at start and on each UserInfo event.
     */
    private boolean hasBirthday = false;
    /**
     * Set by every initSelect call, including the preselection from the intent and the auto-match
     * result, so once any sign is shown the auto-match button does nothing more.
     */
    private boolean isMatched = false;//是否已选过星座

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_starmatch);
    }

    @Override
    protected void initViews() {
    }

    /**
     * The activity itself handles all fifteen views; a view not registered here never reaches
     * onClick.
     */
    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        autoMatch.setOnClickListener(this);
        aries.setOnClickListener(this);
        taurus.setOnClickListener(this);
        gemini.setOnClickListener(this);
        cancer.setOnClickListener(this);

        leo.setOnClickListener(this);
        virgo.setOnClickListener(this);
        libra.setOnClickListener(this);
        scorpio.setOnClickListener(this);

        sagittaus.setOnClickListener(this);
        capricorn.setOnClickListener(this);
        aquarius.setOnClickListener(this);
        pisces.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Returns whatever is currently held, so confirming without any selection sends the
            // original intent's starid (or null) and a null starname.
            case R.id.tv_confirm:
                Intent intent = new Intent();
                intent.putExtra("starid", selectIndex);
                intent.putExtra("starname", selectStar);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The numbering runs 1 aries through 12 pisces; the same numbers arrive in the
            // intent's "starid" and in the auto-match response, so they must stay in this order.
            case R.id.star_btn_aries:
                initSelect(1);
                break;
            case R.id.star_btn_taurus:
                initSelect(2);
                break;
            case R.id.star_btn_gemini:
                initSelect(3);
                break;
            case R.id.star_btn_cancer:
                initSelect(4);
                break;
            case R.id.star_btn_leo:
                initSelect(5);
                break;
            case R.id.star_btn_virgo:
                initSelect(6);
                break;
            case R.id.star_btn_libra:
                initSelect(7);
                break;
            case R.id.star_btn_scorpio:
                initSelect(8);
                break;
            case R.id.star_btn_sagittaus:
                initSelect(9);
                break;
            case R.id.star_btn_capricorn:
                initSelect(10);
                break;
            case R.id.star_btn_aquarius:
                initSelect(11);
                break;
            case R.id.star_btn_pisces:
                initSelect(12);
                break;
            // With a birthday, a match is requested only while no sign has been selected yet;
            // without one, the user is asked for a birthday first and must tap again once it is
            // saved.
            case R.id.star_btn_automatch:
                if (hasBirthday) {
                    if (!isMatched) {
                        autoMatch();
                    }
                } else {
                    showDateDialog();
                }
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // afterOnCreate parses this with Integer.parseInt, so a supplied value must be a decimal
        // string.
        selectIndex = intent.getStringExtra("starid");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration lets onUserInfoChanged receive the UserInfo posted by saveBirthDay or
        // elsewhere; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // An empty or null birthday is treated as unknown, which routes the auto-match button to
        // the date dialog.
        String birthday = App.getApp().getUserInfo().getBirthday();
        if (TextUtils.isEmpty(birthday)) {
            tv_mystar.setText("未知");
            hasBirthday = false;
        } else {
            String star = App.getApp().getUserInfo().getConstellation();
            tv_mystar.setText(star);
            hasBirthday = true;
        }

        // Preselects the caller's sign, e.g. starid "7" selects the libra button, sets selectStar
        // to "天秤座" and, through initSelect, sets isMatched so auto-match stays idle.
        if (!TextUtils.isEmpty(selectIndex)) {
            int index = Integer.parseInt(selectIndex);
            initSelect(index);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down so EventBus no longer delivers events to
        // this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each case selects exactly one button and clears the other eleven, so at most one sign
     * appears selected, then stores i as text with its name. A value outside 1..12 matches no
     * case: buttons, selectIndex and selectStar keep their old values, but isMatched is still set
     * and both labels are still rewritten.
     */
    private void initSelect(int i) {
        isMatched = true;
        switch (i) {
            case 1:
                aries.setSelected(true);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "1";
                selectStar = "白羊座";
                break;
            case 2:
                aries.setSelected(false);
                taurus.setSelected(true);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "2";
                selectStar = "金牛座";
                break;
            case 3:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(true);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "3";
                selectStar = "双子座";
                break;
            case 4:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(true);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "4";
                selectStar = "巨蟹座";
                break;
            case 5:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(true);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "5";
                selectStar = "狮子座";
                break;
            case 6:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(true);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "6";
                selectStar = "处女座";
                break;
            case 7:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(true);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "7";
                selectStar = "天秤座";
                break;
            case 8:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(true);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "8";
                selectStar = "天蝎座";
                break;
            case 9:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(true);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "9";
                selectStar = "射手座";
                break;
            case 10:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(true);
                aquarius.setSelected(false);
                pisces.setSelected(false);
                selectIndex = "10";
                selectStar = "摩羯座";
                break;
            case 11:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(true);
                pisces.setSelected(false);
                selectIndex = "11";
                selectStar = "水瓶座";
                break;
            case 12:
                aries.setSelected(false);
                taurus.setSelected(false);
                gemini.setSelected(false);
                cancer.setSelected(false);
                leo.setSelected(false);
                virgo.setSelected(false);
                libra.setSelected(false);
                scorpio.setSelected(false);
                sagittaus.setSelected(false);
                capricorn.setSelected(false);
                aquarius.setSelected(false);
                pisces.setSelected(true);
                selectIndex = "12";
                selectStar = "双鱼座";
                break;
        }
        // The labels are rewritten after the switch, so every path into initSelect replaces the
        // user's own constellation with the selected sign's name.
        tv_tip.setText("您选择的星座为:");
        tv_mystar.setText(selectStar);
    }

    /**
     * Opening the dialog is the only route to a birthday here; its confirm hands the picked date
     * to saveBirthDay.
     */
    private void showDateDialog() {
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(this);
            mDateDialog.setListener(new DateDialog.Listener() {
                @Override
                public void onConfirm(String time) {
                    // The date string is sent unchanged, in whatever format DateDialog produces.
                    saveBirthDay(time);
                }
            });
        }
        mDateDialog.show();
    }

    /**
     * Posts the birthday to the user save endpoint. On api_code "200" with a successful
     * saveUserInfo, the current App user info is posted on EventBus, which reaches
     * onUserInfoChanged here and sets hasBirthday. Any other code shows the server's api_msg.
     */
    private void saveBirthDay(String birthday) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("birthday", birthday);

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/save?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A transport failure shows "网络异常" and leaves hasBirthday unchanged.
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                // Any exception while parsing or handling the response is caught and ends the
                // callback without a message to the user.
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures the full response type for Gson at
                    // runtime.
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    // The status code is compared as the string "200", not as a number.
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Delivered on the main thread, where views may be changed. The event's payload is not read;
     * App's stored user info is read again instead. This overwrites tv_mystar even after a sign
     * was selected, and it leaves isMatched untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        String birthday = App.getApp().getUserInfo().getBirthday();
        if (TextUtils.isEmpty(birthday)) {
            tv_mystar.setText("未知");
            hasBirthday = false;
        } else {
            String star = App.getApp().getUserInfo().getConstellation();
            tv_mystar.setText(star);
            hasBirthday = true;
        }
    }

    /**
     * Requests a sign with no parameters; the response's integer data is taken as a sign number
     * 1..12. A non-"200" code or a parse failure leaves the screen unchanged.
     */
    private void autoMatch() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/auto-match?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Defers to HttpListener's default handling, so unlike saveBirthDay no toast is
                // shown here.
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    IntResponse response = gson.fromJson(string, IntResponse.class);
                    if (response.getApi_code().equals("200")) {
                        int index = response.getData();
                        // what 0 is the only code handleMessage acts on; arg1 carries the sign
                        // number to initSelect.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = index;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread constructing the activity, so
     * initSelect runs on that thread rather than in the HTTP callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initSelect(msg.arg1);
                    break;
            }
        }
    };
}
