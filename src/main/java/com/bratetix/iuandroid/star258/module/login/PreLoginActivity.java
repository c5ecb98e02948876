/*
 * Serves as the entry login screen, with account and password login, QQ or WeChat login through
 * the UMShareAPI SDK, and links to registration and password recovery. On creation it registers
 * with EventBus, and if App already holds a UserInfo it jumps straight to MainActivity and closes.
 * The password path (login) and the social path (getPlatformInfo, then loginPlatform) post to the
 * same iumobile API under different actions. On api_code "200", saveLoginInfo stores the token and
 * user id in App and posts the LoginResponse. That event reaches onLogin on the main thread, which
 * reruns checkUser so a stored user can lead on to MainActivity.
 */
package com.bratetix.iuandroid.star258.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.pojo.login.LoginResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.Map;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreLoginActivity extends BaseActivity {

    /**
     * Created lazily on the first social login and reused for later ones.
     */
    private UMShareAPI mUMShareAPI;

    @Inject(R.id.backRL)
    private RelativeLayout backRL;

    @Inject(R.id.et_account)
    private EditText et_account;

    @Inject(R.id.et_pwd)
    private EditText et_pwd;

    @Inject(R.id.tv_forget)
    private TextView tv_forget;

    @Inject(R.id.tv_login)
    private TextView tv_login;

    @Inject(R.id.tv_regist)
    private TextView tv_regist;

    @Inject(R.id.iv_qq)
    private ImageView iv_qq;

    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_prelogin);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

        backRL.setOnClickListener(this);

        iv_qq.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);

        tv_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs the base handler first, then dispatches by view id. Registration and password
        // recovery are started plainly, not for result.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backRL:
                finish();
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this,RegistActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this,PwdActivity.class));
                break;
            case R.id.tv_login:
                checkLogin();
                break;
            case R.id.iv_qq:
                // The social buttons use the login overload that takes a platform; the String
                // overload handles account login.
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                login(SHARE_MEDIA.WEIXIN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before checkUser so that onLogin receives LoginResponse events for the life
        // of the screen; onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);

        checkUser();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any non-null UserInfo in App counts as logged in, whatever its token holds. The screen then
     * hands over to MainActivity and finishes.
     */
    private void checkUser() {
        UserInfo userInfo = App.getApp().getUserInfo();
        if (userInfo != null) {
            startActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * Checks the account first, then the password, and stops at the first empty one; the keyboard
     * is hidden only once both pass.
     */
    private void checkLogin() {
        String account = et_account.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToastShort("请输入账号或手机号");
            return;
        }

        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }

        hideSoftInput();

        login(account,pwd);
    }

    /**
     * Sends the account field's value under the single key mobileno with action login, whether the
     * user typed a phone number or an account name.
     */
    private void login(String mobile,String pwd){
        showBbProgress();

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("login");
        requestParam.add("mobileno",mobile);
        requestParam.add("password", pwd);
        // Password logins clear the login type and loginPlatform stores the snstype, so App
        // records which route the latest login attempt used.
        App.getApp().setLoginType("");

        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/?", requestParam, new HttpListener() {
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
                    LoginResponse responseResult = gson.fromJson(string, type);
                    // A null parse result or a null api_code throws into the catch and shows the
                    // generic failure toast; a non-200 code shows the server's api_msg.
                    if (responseResult.getApi_code().equals("200")) {

                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }

                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("登录失败");
                }
                // Runs after both success and a caught failure, so the progress indicator is
                // dismissed once a body arrives.
                dismissBbProgress();
            }
        });
    }

    /**
     * Asks the SDK for the user's profile on the chosen platform and, once the fetch completes,
     * turns that profile into loginPlatform's arguments.
     */
    private void login(SHARE_MEDIA platform) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        // SINA also needs the redirect URL set in the SDK's static Config before the request.
        if (platform == SHARE_MEDIA.SINA) {
            Config.REDIRECT_URL = "http://www.weibo.com";
        }

        // Both SDK progress dialogs live in static Config and are replaced on every call, so each
        // request shows a dialog tied to this activity.
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");

        mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
                // Each platform supplies its own id key (uid, openid or unionid) and snstype 2, 3
                // or 4, and encodes gender differently. For example, a QQ gender of 女 maps to "0"
                // and any other value to "1". The gender entry must be present, because it is
                // dereferenced.
                switch (arg0) {
                    case SINA:
                        loginPlatform(arg2.get("uid"), "2", arg2.get("screen_name"), arg2.get("profile_image_url"), (arg2.get("gender").equals("f") ? "0" : "1"));
                        break;
                    case QQ:
                        loginPlatform(arg2.get("openid"), "3", arg2.get("screen_name"), arg2.get("profile_image_url"), (arg2.get("gender").equals("女") ? "0" : "1"));
                        break;
                    case WEIXIN:
                        loginPlatform(arg2.get("unionid"), "4", arg2.get("screen_name"), arg2.get("profile_image_url"), (arg2.get("gender").equals("0") ? "0" : "1"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onCancel(SHARE_MEDIA arg0, int arg1) {
            }
        });
    }

    /**
     * Runs on the main thread for each LoginResponse posted while registered, including those from
     * LoginActivity, and checks the stored user again to move on to MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginResponse loginResponse) {
        checkUser();
    }

    /**
     * @param gender     1:男；0：女
     */
    private void loginPlatform(String uid, String snstype, String nickname, final String avatar, String gender) {
        // Shows progress before the request; both callbacks dismiss it, as in the password login.
        showBbProgress();
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("loginbysns");
        requestParam.add("snsid",uid);
        requestParam.add("snstype",snstype);
        requestParam.add("nickname",nickname);
        requestParam.add("avatar",avatar);
        requestParam.add("gender",gender);
        // The snstype is stored as the login type before the request is sent, so it stays set even
        // if this login then fails.
        App.getApp().setLoginType(snstype);

        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/?", requestParam, new HttpListener() {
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
                    LoginResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {

                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }

                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("登录失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Unlike the LoginActivity version, this also copies the user id. Any exception is swallowed
     * and reported as false, which the caller turns into the failure toast.
     */
    private boolean saveLoginInfo(LoginResponse responseResult) {
        boolean result = false;
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.setToken(responseResult.getToken());
            userInfo.setUserid(responseResult.getUserid());
            App.getApp().setUserInfo(userInfo);
            // Posted after setUserInfo because onLogin's checkUser reads App's user, which must
            // already be set when the event arrives.
            EventBus.getDefault().post(responseResult);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }
}
