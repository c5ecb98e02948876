/*
 * Lets a user sign in with a mobile number and password, or move on to registration or password
 * recovery. onClick dispatches each tap by view id. checkLogin validates both fields and posts
 * them to the v2 users login endpoint. When the reply's api_code is "200", saveLoginInfo stores a
 * UserInfo in App and broadcasts the LoginResponse over EventBus, and the screen closes. A
 * registration screen started for result also closes this screen when it returns RESULT_OK.
 */
package com.bratetix.iuandroid.star258.module.login;

import android.content.Intent;
import android.os.Bundle;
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
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.login.LoginResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    /**
     * Request code for the registration screen; onActivityResult matches it to decide whether to
     * close.
     */
    private static final int REQUEST_REGIST = 0;

    @Inject(R.id.tv_regist)
    private TextView tv_regist;

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_login)
    private TextView tv_login;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Inject(R.id.et_pwd)
    private EditText et_pwd;

    @Inject(R.id.tv_forget)
    private TextView tv_forget;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_login);
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Every clickable view shares this activity as its listener, so onClick has to tell them
        // apart by id.
        iv_back.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);

        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_regist:
                // Started for result so that a successful registration also finishes the login
                // screen.
                toRegistActivity();
                break;
            case R.id.tv_forget:
                startActivity(PwdActivity.class);
                break;
            case R.id.tv_login:
                checkLogin();
                break;
            default:
                break;
        }
    }

    private void toRegistActivity() {
        Intent intent = new Intent(this, RegistActivity.class);
        startActivityForResult(intent, REQUEST_REGIST);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Field text is not trimmed, so input made only of spaces passes the empty checks. A missing
     * field stops with a toast before any progress indicator or request.
     */
    private void checkLogin() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }

        // Every path below ends with dismissBbProgress, so the indicator shown here never stays
        // up.
        showBbProgress();

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("username", mobile);
        requestParam.add("password", pwd);
        // Clears the stored login type; the social login in PreLoginActivity stores the platform's
        // snstype here instead.
        App.getApp().setLoginType("");

        // onHttpSuccess only means a body arrived; the business result is api_code, compared as
        // the string "200".
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/login?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LoginResponse> token = new TypeToken<LoginResponse>() {
                    };
                    Type type = token.getType();
                    // A null parse result, such as Gson gives for an empty body, or a null
                    // api_code throws here and ends in the catch with the generic failure toast.
                    LoginResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {

                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }

                    } else {
                        // String concatenation makes a null api_msg display as "null" rather than
                        // throw.
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("登录失败");
                }
                // Runs after both the success path and the caught failure, so the indicator is
                // hidden once a body arrives.
                dismissBbProgress();
            }
        });
    }

    /**
     * Builds a UserInfo carrying only the token, makes it App's current user, and posts the
     * response on the default EventBus so subscribers such as PreLoginActivity.onLogin can react.
     * Returns false only if one of these steps throws; the exception itself is swallowed.
     */
    private boolean saveLoginInfo(LoginResponse responseResult) {
        boolean result = false;
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.setToken(responseResult.getToken());
            App.getApp().setUserInfo(userInfo);
            EventBus.getDefault().post(responseResult);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the registration request closes this screen; a cancelled
        // registration leaves it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGIST:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
