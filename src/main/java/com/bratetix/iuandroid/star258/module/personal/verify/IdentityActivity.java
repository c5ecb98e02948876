/*
 * Runs the identity verification screen, which collects a name, a mobile number, an SMS code, an
 * ID card number, a job description and two chosen photos, then uploads them in one request. Every
 * text change and every returned photo re-runs checkSubmit, so the submit button is enabled only
 * while all inputs are present and the ID number validates. Sending a code posts the mobile number
 * and, on an api_code of "200", messages mHandler, which runs a 60-second countdown on the send
 * button. A successful submit fetches the user profile again, saves it, posts it on the EventBus
 * when saveUserInfo reports a change, and then closes the activity.
 */
package com.bratetix.iuandroid.star258.module.personal.verify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.io.File;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;
import lib.util.IdcardUtils;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;

public class IdentityActivity extends BaseActivity implements TextWatcher {

    /**
     * Request codes for the two photo pickers, matched again in onActivityResult to tell which
     * slot the result fills.
     */
    private static final int PHOTO_1 = 0;
    private static final int PHOTO_2 = 1;


    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_name)
    private EditText et_name;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.et_identify)
    private EditText et_identify;
    @Inject(R.id.iv_id_1)
    private ImageView iv_id_1;
    @Inject(R.id.iv_id_2)
    private ImageView iv_id_2;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.et_job)
    private EditText et_job;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * File paths of the chosen photos; they stay null until a picker returns RESULT_OK, and
     * checkSubmit treats them as required.
     */
    private String photo_1;
    private String photo_2;

    // Starts the resend countdown once a code has been sent
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message starts a new timer of 60000 ms that ticks every 1000 ms, so the button
            // counts down for one minute.
            BtnTask task = new BtnTask(60000, 1000);
            task.start();
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identify);
    }

    @Override
    protected void initViews() {
        // Each ID image is a third of the screen wide, with a height of two thirds of that width
        // in integer steps: a 1080 px screen gives 360 x 240, and 1000 px gives 333 x 222 because
        // 333 / 3 truncates to 111.
        int d = DisplayUtil.getDisplayMetrics(this).widthPixels / 3;
        iv_id_1.getLayoutParams().width = d;
        iv_id_1.getLayoutParams().height = d / 3 * 2;

        iv_id_2.getLayoutParams().width = d;
        iv_id_2.getLayoutParams().height = d / 3 * 2;
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        iv_id_1.setOnClickListener(this);
        iv_id_2.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // All five fields share this activity as their watcher, so an edit in any of them
        // re-checks the whole form.
        et_code.addTextChangedListener(this);
        et_identify.addTextChangedListener(this);
        et_job.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        et_name.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkSubmit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.iv_id_1:
                takePhoto1();
                break;
            case R.id.iv_id_2:
                takePhoto2();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
    }


    /**
     * Disables the button first, so any early return below leaves it disabled and only a form that
     * passes every check reaches setEnabled(true).
     */
    private void checkSubmit() {
        tv_submit.setEnabled(false);
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            return;
        }

        if (TextUtils.isEmpty(et_code.getText().toString())) {
            return;
        }

        if (TextUtils.isEmpty(et_identify.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_job.getText().toString())) {
            return;
        }

        if (TextUtils.isEmpty(photo_1)) {
            return;
        }

        if (TextUtils.isEmpty(photo_2)) {
            return;
        }

        // The ID format check runs last, so its error text appears only once every other field and
        // both photos are filled in.
        if (!IdcardUtils.validateCard(et_identify.getText().toString())) {
            et_identify.setError("身份证号格式不正确");
            return;
        }
        tv_submit.setEnabled(true);
    }

    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("mobile", mobile);
        // The send button is locked only after the server answers with "200"; a failed or
        // malformed reply leaves it clickable.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/code?", param, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                Gson gson = new Gson();
                try {
                    ResponseResult result = gson.fromJson(string, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        showToastShort("验证码已发送，请注意查收");
                        // The message content is ignored, because the handler's only job is to
                        // start the countdown on the main thread.
                        mHandler.sendEmptyMessage(0);


                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }

            }
        });
    }

    private void takePhoto1() {
        SysUtil.choosePhoto(this, PHOTO_1);
    }

    private void takePhoto2() {
        SysUtil.choosePhoto(this, PHOTO_2);
    }

    /**
     * There is no client-side check here: the request relies on checkSubmit having enabled the
     * button, which means both photo paths are set.
     */
    private void submit() {
        showProgress("正在提交信息");
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("name", et_name.getText().toString());
        param.add("phone", et_mobile.getText().toString());
        param.add("token", et_code.getText().toString());
        param.add("id_card_no", et_identify.getText().toString());
        param.add("job_desc", et_job.getText().toString());
        // photo_1, chosen through the first image, is sent as the hand-held ID picture, and
        // photo_2 is sent as the plain ID picture.
        param.add("id_hand_pic", new File(photo_1));
        param.add("id_pic", new File(photo_2));
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/userVerify?", param, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onRequestProgress(long progress, long total, boolean done) {
                // The percent string is cut to five characters, so 1234 of 5000 gives "24.68", and
                // 1 of 3 gives "33.333334", which becomes "33.33".
                float per = ((float) progress / total) * 100;
                String pers = String.valueOf(per);
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                showProgress("正在提交信息 " + pers + "%");
            }

            @Override
            public void onHttpSuccess(String string) {
                dismissProgress();
                if (HttpUtils.isSuccess(string)) {
                    showToastShort("提交信息成功");
                    // The activity is closed from inside getUserInfo, not here, so it stays open
                    // while the profile is fetched again.
                    getUserInfo();
                } else {
                    showToastShort("提交信息失败");
                }

            }
        });
    }

    /**
     * Every outcome ends with finish(): a network error, a non-200 reply, a parse exception that
     * is swallowed, or a success.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                finish();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        boolean changed = saveUserInfo(responseResult);
                        // Listeners receive the user info held by App, and only when saveUserInfo
                        // reports that something changed.
                        if (changed) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so an earlier path stays in place and the form state does
        // not change.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_1:
                    // The picker's content Uri is turned into a file path, because submit() builds
                    // a File from it.
                    photo_1 = SysUtil.getRealpathFromUri(this, data.getData());
                    ImageUtil.showFile(this, iv_id_1, 150, 150, photo_1);
                    checkSubmit();
                    break;
                case PHOTO_2:
                    photo_2 = SysUtil.getRealpathFromUri(this, data.getData());
                    ImageUtil.showFile(this, iv_id_2, 150, 150, photo_2);
                    checkSubmit();
                    break;
            }
        }
    }

    /**
     * Locks the send button for the whole countdown, shows the seconds left on it, and unlocks it
     * with a resend label when the time runs out.
     */
    private class BtnTask extends CountDownTimer {


        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59500 ms shows as 59 seconds.
            long time = millisUntilFinished / 1000;
            tv_sendcode.setText(time + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }
}
