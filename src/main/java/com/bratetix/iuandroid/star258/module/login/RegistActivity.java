/*
 * Registration screen that validates the phone, verification code, nickname and a twice-typed
 * password, then talks to one endpoint with two actions. Tapping the get-code view posts a
 * phone_message request; a "yes" reply sends an empty message to mHandler, which starts a
 * 60-second BtnTask countdown that locks that view. Tapping submit posts phone_register with a
 * progress indicator. An "OK" reply stores the returned token and user id in App, publishes the
 * response on EventBus and closes the screen. Every server or parse failure ends in a toast.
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
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.login.GetCodeResponse;
import com.bratetix.iuandroid.star258.pojo.login.LoginResponse;
import com.bratetix.iuandroid.star258.pojo.login.RegistResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import lib.okhttp.simple.HttpListener;
import lib.util.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class RegistActivity extends BaseActivity {

    @Inject(R.id.et_phone)
    private EditText et_phone; //手机号码
    @Inject(R.id.et_code)
    private EditText et_code; //验证码
    @Inject(R.id.et_nick)
    private EditText et_nick; //昵称
    @Inject(R.id.et_pwd)
    private EditText et_pwd; //密码
    @Inject(R.id.et_pwd_)
    private EditText et_pwd_;//确认密码
    @Inject(R.id.tv_getcode)
    private TextView tv_getcode; // 获取验证码
    @Inject(R.id.tv_submit)
    private TextView tv_submit;  //注册提交

    @Inject(R.id.backRL)
    private RelativeLayout backRL;

    // 验证码发送成功后启动倒计时
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each message builds a new timer of 60 * 1000 = 60000 ms that ticks every 1000 ms.
            // Because the Handler is created without a Looper argument in a field initializer, it
            // is bound to the thread that constructs the activity, and the timer starts on that
            // thread whichever thread delivered the HTTP callback.
            BtnTask task = new BtnTask(60 * 1000, 1000);
            task.start();
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_regist);
    }


    @Override
    protected void initViews() {

    }


    @Override
    protected void onSetListener() {
        // The activity itself is the listener, so all three clicks arrive in onClick below and are
        // told apart by view id.
        tv_getcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than these three fall through and are ignored.
        switch (id){
            case R.id.tv_submit:
                regist();
                break;
            case R.id.backRL:
                finish();
                break;
            case R.id.tv_getcode: //获取验证码
                sendCode();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * 发送手机验证码
     */
    private void sendCode() {
        // 判断用户手机号码是否输入
        String mobile = et_phone.getText().toString();
        // TextUtils.isEmpty is true for null or zero length only, so a number made of spaces still
        // goes to the server.
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("phone_message");
        params.add("mobile", mobile);

        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    GetCodeResponse responseResult = gson.fromJson(string, GetCodeResponse.class);
                    // The code request succeeds only on exactly "yes". A missing r field makes
                    // getR() null and throws here, which the catch turns into the generic failure
                    // toast.
                    if (responseResult.getR().equals("yes")) { //请求成功
                        showToastShort("验证码已发送，请注意查收");
                        mHandler.sendEmptyMessage(0);
                    } else { //请求失败
                        // A txt of "NO" gets a local message; any other txt is shown as the server
                        // sent it.
                        if (responseResult.getTxt().equals("NO")) { //获取验证码失败
                            showToastShort("获取验证码失败");
                        } else {
                            showToastShort(responseResult.getTxt());
                        }
                    }
                } catch (Exception e) {
                    // Reached on malformed JSON or a null field dereferenced above.
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * 注册操作
     */
    private void regist() {
        // 判断用户手机号码是否输入
        String mobile = et_phone.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        // 判断验证码是否输入
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }

        // 判断昵称是否输入
        String nick = et_nick.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            showToastShort("请输入昵称");
            return;
        }

        // 判断密码及确认密码是否输入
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

        // Compared only after both fields are known to be non-empty, so the mismatch toast never
        // fires for a blank confirmation.
        if (!pwd.equals(pwd_)) {
            showToastShort("两次输入的密码不一致");
            return;
        }

        // Dismissed in both callbacks below, so every request path closes it.
        showBbProgress();

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("phone_register");
        params.add("mobile", mobile);
        params.add("code", code);
        params.add("nickname", nick);
        params.add("password", pwd);
        App.getApp().setLoginType("");

        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    RegistResponse responseResult = gson.fromJson(string, RegistResponse.class);
                    // Registration success is "OK", unlike the "yes" used by the code request
                    // above.
                    if (responseResult.getR().equals("OK")) { //请求成功

                        // RegistResponse is passed where a LoginResponse is expected, so it is
                        // that type or a subclass. The screen closes only when saving finished
                        // without throwing.
                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {

                            showToastShort("注册失败");
                        }
                    } else { //请求失败
                        // Concatenating with "" turns a null txt into the text "null" instead of
                        // throwing.
                        showToastShort("" + responseResult.getTxt());
                    }
                } catch (Exception e) {
                    showToastShort("注册失败");
                }
                // Placed after the try/catch so it runs for success, server failure and parse
                // errors alike.
                dismissBbProgress();
            }
        });
    }

    /**
     * Returns true only if every step, including the EventBus post, completes. Any exception is
     * swallowed and yields false, which regist() reports as a failed registration.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        boolean result = false;

        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUserid());
            App.getApp().setUserInfo(userInfo);
            EventBus.getDefault().post(loginResponse);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Drives the get-code view through one countdown: disabled at start, relabelled with whole
     * seconds on each tick, then re-enabled with a retry label at the end.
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
        public void onTick(long m) {
            // Integer division truncates, so m = 59500 shows as 59.
            long s = m / 1000;
            tv_getcode.setText(s + "秒");
        }

        @Override
        public void onFinish() {
            tv_getcode.setEnabled(true);
            tv_getcode.setText("重新获取");
        }
    }
}
