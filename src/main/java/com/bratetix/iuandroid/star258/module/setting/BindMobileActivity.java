/*
 * Binds a mobile number to the current account with an SMS code. sendCode posts the number to the
 * code endpoint; on success it signals mHandler, which starts a 60-second BtnTask that disables
 * the send button and counts down on it. bind sends the number as both external_uid and
 * external_name, with the code as token and type "1". On a "200" reply it saves the returned user
 * data, posts the app's user info on EventBus if saving succeeded, and closes the screen.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.bratetix.iuandroid.star258.pojo.setting.BindResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class BindMobileActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Inject(R.id.et_code)
    private EditText et_code;

    @Inject(R.id.tv_bind)
    private TextView tv_bind;

    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bindmobile);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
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
            case R.id.tv_bind:
                bind();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        // Only emptiness is checked here; the number's format is left to the server.
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/code?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                Gson gson = new Gson();
                try {
                    final ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                    // The code is compared as the string "200". Any other value shows the server's
                    // api_msg, and a parse failure shows a generic failure toast.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("验证码已发送，请注意查收");
                        // The countdown starts only after the server accepts the request, and it
                        // starts through mHandler rather than inside the HTTP callback.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }

            }


        });
    }

    private void bind() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }
        // Dismissed in onException, and at the end of onHttpSuccess on every path, including after
        // a caught parse error.
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", "1");
        params.add("external_uid", mobile);
        params.add("external_name", mobile);
        params.add("token", code);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/bind?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<BindResponse>() {
                    }.getType();
                    final BindResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {

                            // The event goes out only when saveUserInfo returns true, but the
                            // success toast and finish run whenever the code is "200".
                            if (saveUserInfo(responseResult.getData())) {
                                EventBus.getDefault().post(App.getApp().getUserInfo());
                            }

                        showToastShort("绑定手机成功");
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {

                }
                dismissBbProgress();
            }


        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message builds a new timer: 60000 ms in total, ticking every 1000 ms.
            BtnTask task = new BtnTask(60 * 1000, 1000);
            task.start();
        }
    };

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
            // Integer division drops the fraction, so 59500 ms left is shown as "59秒".
            long time = millisUntilFinished / 1000;
            tv_sendcode.setText(time + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and swaps in retry text once the 60 seconds have passed.
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }
}
