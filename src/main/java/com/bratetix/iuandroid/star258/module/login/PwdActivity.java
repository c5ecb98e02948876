/*
 * Resets a password through an SMS code. sendCode posts the phone number with action
 * Retrieve_getcode; when the reply's r is "OK", it messages mHandler, which starts a 60-second
 * BtnTask countdown on the get-code button. submit checks the phone, code and both password
 * fields, requires the two passwords to match, then posts action Retrieve_password and closes on
 * "OK". Both requests parse into GetCodeResponse, reading r for success and txt for the message.
 */
package com.bratetix.iuandroid.star258.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.login.GetCodeResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import lib.okhttp.simple.HttpListener;
import lib.util.CountDownTimer;

public class PwdActivity extends BaseActivity {

    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.et_phone)
    private EditText et_phone;

    @Inject(R.id.et_code)
    private EditText et_code;

    @Inject(R.id.et_pwd)
    private EditText et_pwd;

    @Inject(R.id.et_pwd_)
    private EditText et_pwd_;

    @Inject(R.id.tv_getcode)
    private TextView tv_getcode;

    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pwd);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_getcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_submit:
                submit();
                break;
            case R.id.backRL:
                finish();
                break;
            case R.id.tv_getcode:
                sendCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * No progress indicator is shown for this request, and the button stays enabled until the
     * server replies "OK" and the countdown starts.
     */
    private void sendCode() {
        String mobile = et_phone.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("Retrieve_getcode");
        requestParam.add("mobile", mobile);
        HttpUtils.getInstance().post(NetConfig.HOST +"iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    GetCodeResponse responseResult = gson.fromJson(string, GetCodeResponse.class);
                    if (responseResult.getR().equals("OK")) {
                        showToastShort("验证码已发送，请注意查收");
                        // Starts the countdown through mHandler, which was created with the
                        // activity and so runs on that looper's thread, where the button can be
                        // changed.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // A txt of "NO" gets the generic failure toast, and any other txt is shown
                        // as is. A null r or txt throws into the catch and shows the
                        // operation-failed toast.
                        if (responseResult.getTxt().equals("NO")) {
                            showToastShort("获取验证码失败");
                        } else {
                            showToastShort(responseResult.getTxt());
                        }
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Checks run in the order phone, code, password, confirmation, stopping at the first empty
     * field. Both password fields share the same empty-field toast, and a mismatch is caught
     * before any request.
     */
    private void submit() {
        String mobile = et_phone.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }

        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }

        String pwd_ = et_pwd_.getText().toString();
        if (TextUtils.isEmpty(pwd_)) {
            showToastShort("请输入密码");
            return;
        }

        if (!pwd.equals(pwd_)) {
            showToastShort("两次输入的密码不一致");
            return;
        }

        showBbProgress();

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("Retrieve_password");
        requestParam.add("mobile", mobile);
        requestParam.add("code", code);
        // Only the first password is sent, as new_pwd; the confirmation serves only the equality
        // check.
        requestParam.add("new_pwd", pwd);

        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // This handler, unlike the others, also runs the HttpListener base behaviour
                // before its toast.
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    GetCodeResponse responseResult = gson.fromJson(string, GetCodeResponse.class);
                    if (responseResult.getR().equals("OK")) {
                        showToastShort("密码重置成功");
                        finish();
                    } else {
                        showToastShort("" + responseResult.getTxt());
                    }
                } catch (Exception e) {
                    showToastShort("密码重置失败");
                }
                dismissBbProgress();
            }
        });
    }


    /**
     * The message contents are ignored; each message creates and starts its own BtnTask.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A total of 60 * 1000 ms with 1000 ms ticks counts down 60 seconds, one second at a
            // time.
            BtnTask task = new BtnTask(60 * 1000, 1000);
            task.start();
        }
    };


    /**
     * Drives the get-code button during the countdown: disabled at start, its label updated on
     * each tick, then re-enabled with a retry label at the end.
     */
    private class BtnTask extends CountDownTimer {

        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_getcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, so 59999 ms left shows as 59 and the label never
            // shows a part second.
            long removeSecond = millisUntilFinished / 1000;
            tv_getcode.setText(removeSecond + "秒");
        }

        @Override
        public void onFinish() {
            tv_getcode.setEnabled(true);
            tv_getcode.setText("重新获取");
        }
    }
}
