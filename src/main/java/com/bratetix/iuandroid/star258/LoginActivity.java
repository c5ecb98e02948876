/*
 * Drives the phone-and-password sign-in screen. onCreate binds the two text fields and sends
 * button clicks to onClick, which either opens another screen and closes this one, or calls login
 * or recoveryPasswd. Those methods send requests through the inherited mClient, each with a
 * response handler held in a field. A successful login stores the user's id, name, token, birthday
 * and shower flag through MicroyPref, then replaces this screen with IndexActivity. A progress
 * dialog is shown before each request and is dismissed either in the handlers or in onDestroy.
 */
package com.bratetix.iuandroid.star258;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.microy.utils.PageFlipper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class LoginActivity extends AbsActivity implements View.OnClickListener {

    private static final int RECOVERY_REQUEST = 1;
    private static final int PROFILE_REQUEST = 2;
    private PageFlipper mPageFlipper;
    private View mLoginSide;
    private EditText mPhoneNumber;
    private EditText mPasswd;
    private View mFormSide;

    @SuppressLint("HandlerLeak")
    private AsyncHttpResponseHandler mPasswdHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);

            int isok = ApiHandler.parseInt(response, "isok");

            if (isok != 1) {
                showToast(R.string.phone_number_no_exist);
            }
        }

        @Override
        public void onFinish() {
            dismissProgress();
        }
    };

    private String mMobileNumber;
    /**
     * On success the progress dialog stays up because the activity finishes right away and
     * onDestroy dismisses it. A non-success reply or a failed request dismisses the dialog here
     * and shows the login error instead.
     */
    private AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String response) {
            Log.d("info", "login");
            JSONObject result = ApiHandler.parse(response);
            if (ApiHandler.isSuccess(result)) {
                // The user fields come from the nested info object, while the token and isshower
                // flag are read from the top level of the reply.
                JSONObject info = ApiHandler.parseJson(result, "info");
                String id = ApiHandler.parseString(info, "userid");
                String name = ApiHandler.parseString(info, "nickname");
                String birthday = ApiHandler.parseString(info, "birthday");
                String token = ApiHandler.parseString(result, "token");
                String isShower = ApiHandler.parseString(result, "isshower");
                MicroyPref.login(getApplicationContext(), id, name, token, isShower);
                MicroyPref.setBirthday(getApplicationContext(), birthday);
                MicroyPref.setUserName(getApplicationContext(), name);
                Intent i = new Intent(LoginActivity.this, IndexActivity.class);
                startActivity(i);
                finish();
            } else {
                dismissProgress();
                showToast(R.string.login_error);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            dismissProgress();
            showToast(R.string.login_error);
        }

    };
    private int platid;
    private String mAvatar;
    private int mGender;
    private String mNickname;
    private boolean isSnsLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        this.mPhoneNumber = (EditText) findViewById(R.id.login_phone_number);
        this.mPasswd = (EditText) findViewById(R.id.login_passwd);

        findViewById(R.id.login_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_signup_btn).setOnClickListener(this);
        findViewById(R.id.login_back_btn).setOnClickListener(this);
        findViewById(R.id.login_inner_login).setOnClickListener(this);
        findViewById(R.id.login_inner_passwd).setOnClickListener(this);

    }

    /**
     * The empty body swallows the back key, so this screen can't be left that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For RECOVERY_REQUEST the result code decides which password-change toast is shown.
        // PROFILE_REQUEST moves on to IndexActivity whatever the result code is, and any other
        // request code is ignored.
        if (requestCode == RECOVERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                showToast(R.string.passwd_change_succeed);
            } else {
                showToast(R.string.passwd_change_failed);
            }
        } else if (requestCode == PROFILE_REQUEST) {
            Intent i = new Intent(this, IndexActivity.class);
            startActivity(i);
            finish();
        }

    }


    @Override
    public void onDestroy() {
        // Also clears the dialog left showing by the login success path, which finishes the
        // activity without dismissing it.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_qq_btn) {//QQ登录
            Intent i = new Intent(this, QQLoginWebview.class);
            // Hands the web view its start address as the "url" extra, built on ApiHandler.DOMAIN.
            i.putExtra("url", ApiHandler.DOMAIN + "opensns/qq/index.php?u=100011&from=mobile_new&isiphone=1");

            startActivity(i);
            finish();
            platid = 6;
        } else if (id == R.id.login_signup_btn) {
            Intent i = new Intent(this, SignupActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.login_inner_login) {
            login();
        } else if (id == R.id.login_inner_passwd) {
            recoveryPasswd();
        }
    }

    private void login() {
        String tel = mPhoneNumber.getText().toString();

        // Only the password is checked and trimmed; the phone number is sent as typed, even if
        // empty. For example, a password of three spaces trims to "", so only the format toast
        // appears and no request is sent.
        String passwd = mPasswd.getText().toString().trim();
        if (TextUtils.isEmpty(passwd)) {
            showToast(R.string.passwd_format);
        } else {
            showProgress(R.string.login_processing);
            RequestParams params = new RequestParams();
            params.put("action", "login");
            params.put("mobileno", tel);
            params.put("password", passwd);

            // posted, so the password travels in the body and not in the address that logs keep
            mClient.post(ApiHandler.HOST, params, mLoginHandler);
        }

    }

    private void recoveryPasswd() {
        mMobileNumber = mPhoneNumber.getText().toString();
        // Needs at least 11 characters, so a 10-character entry gets the tip toast and no request.
        // The number kept in mMobileNumber is sent as a GET query to ApiHandler.HOST.
        if (TextUtils.isEmpty(mMobileNumber) || mMobileNumber.length() < 11) {
            showToast(R.string.recovery_tel_tip);
        } else {
            showProgress(R.string.waiting);

            RequestParams params = new RequestParams();
            params.put("action", "findpassword");
            params.put("mobileno", mMobileNumber);
            mClient.get(ApiHandler.HOST, params, mPasswdHandler);
        }
    }
}
