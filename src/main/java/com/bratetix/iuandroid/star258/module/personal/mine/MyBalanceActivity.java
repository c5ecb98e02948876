/*
 * Shows the current user's name and balance, lets them pick a preset top-up amount or type one,
 * and then pays it through WeChat or Alipay. The preset handlers and the amount field both write
 * the shared money string, and both payment requests send it later. selectedNull also enables the
 * charge button only when the field holds a positive whole number. Each time the screen resumes,
 * the user record is fetched again, saved and posted on EventBus, and this activity's own
 * subscriber updates the balance text from that event. The charge button opens a payment-choice
 * dialog whose callbacks start one of the two payment requests.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.alipay.AliPayActivity;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.pay.AliPayResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.PayOptionDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity {

    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.tv_account)
    private TextView tv_account;
    @Inject(R.id.tv_xingbi)
    private TextView tv_xingbi;
    @Inject(R.id.moneyLL1)
    private LinearLayout moneyLL1;
    @Inject(R.id.moneyLL2)
    private LinearLayout moneyLL2;
    @Inject(R.id.moneyLL3)
    private LinearLayout moneyLL3;
    @Inject(R.id.moneyLL4)
    private LinearLayout moneyLL4;
    @Inject(R.id.tv_charge)
    private TextView tv_charge;
    @Inject(R.id.et_money)
    private EditText et_money;
    @Inject(R.id.tv_xingbi_charge)
    private TextView tv_xingbi_charge;

    private double RATE = 10;
    /**
     * Amount to charge, kept as the text sent to the server. It holds either a preset value from
     * selected1 to selected4 or whatever the amount field held when selectedNull last ran.
     */
    private String money = "";
    private PayOptionDialog mPayDialog;
    private IWXAPI WXApi;
    /**
     * Snapshot taken in afterOnCreate, whose token requestWXpay sends. getUserInfo reads the App's
     * user record afresh on each call instead.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mybalance);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
        tv_charge.setOnClickListener(this);

        moneyLL1.setOnClickListener(this);
        moneyLL2.setOnClickListener(this);
        moneyLL3.setOnClickListener(this);
        moneyLL4.setOnClickListener(this);

        // Tapping the field drops any preset choice in the same way an edit does.
        et_money.setOnClickListener(this);

        // Every edit goes through selectedNull, so typing clears the preset rows and replaces
        // money with the field's text.
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectedNull();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_charge:
                showPayOption();
                break;
            case R.id.backRL:
                finish();
                break;
            case R.id.moneyLL1:
                selected1();
                break;
            case R.id.moneyLL2:
                selected2();
                break;
            case R.id.moneyLL3:
                selected3();
                break;
            case R.id.moneyLL4:
                selected4();
                break;
            case R.id.et_money:
                selectedNull();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The App's user record must already exist here. Its balance is shown until the fetch
        // started in onResume posts a newer one.
        mUserInfo = App.getApp().getUserInfo();
        tv_account.setText(mUserInfo.getNickName());
        tv_xingbi.setText(mUserInfo.getBalance());

        // requestWXpay sends its payment request through this instance, so this setup has to run
        // before the charge button is used.
        WXApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        WXApi.registerApp("WX_APP_ID_PLACEHOLDER");

        // Starts from the field's contents, so an empty field keeps the charge button disabled
        // until a preset is tapped or an amount is typed.
        selectedNull();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This pairs with the unregister in onDestroy and lets onUserInfoChanged receive the
        // UserInfo that getUserInfo posts. Without the unregister, the bus would keep holding the
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so the balance is refreshed whenever the screen comes back,
        // for example after a payment screen closes.
        getUserInfo();
    }

    private void getUserInfo() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.action("getuserinfo");
        requestParam.add("token", App.getApp().getUserInfo().getToken());
        requestParam.add("userid", App.getApp().getUserInfo().getUserid());

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String str) {
                // Parse failures, including a null result from an empty body, fall into the empty
                // catch, just as network errors fall into the empty onException, so the shown
                // balance stays as it was.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(str, type);
                    // Only api_code "200" counts as success, and the event is posted only when
                    // saveUserInfo returns true. Any other code shows the server's message.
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
     * Each preset here and in the next three methods sets money to its fixed amount (50, 100, 1000
     * or 5000), selects only its own row and enables the charge button. The amount field text and
     * the converted figure are left untouched.
     */
    private void selected1() {
        money = "50";
        moneyLL1.setSelected(true);
        moneyLL2.setSelected(false);
        moneyLL3.setSelected(false);
        moneyLL4.setSelected(false);
        tv_charge.setSelected(true);
        tv_charge.setEnabled(true);
    }

    private void selected2() {
        money = "100";
        moneyLL1.setSelected(false);
        moneyLL2.setSelected(true);
        moneyLL3.setSelected(false);
        moneyLL4.setSelected(false);
        tv_charge.setSelected(true);
        tv_charge.setEnabled(true);
    }

    private void selected3() {
        money = "1000";
        moneyLL1.setSelected(false);
        moneyLL2.setSelected(false);
        moneyLL3.setSelected(true);
        moneyLL4.setSelected(false);
        tv_charge.setSelected(true);
        tv_charge.setEnabled(true);
    }

    private void selected4() {
        money = "5000";
        moneyLL1.setSelected(false);
        moneyLL2.setSelected(false);
        moneyLL3.setSelected(false);
        moneyLL4.setSelected(true);
        tv_charge.setSelected(true);
        tv_charge.setEnabled(true);
    }

    /**
     * Validates the typed amount and shows the converted figure, at 100 units per unit of money.
     */
    private void selectedNull() {
        moneyLL1.setSelected(false);
        moneyLL2.setSelected(false);
        moneyLL3.setSelected(false);
        moneyLL4.setSelected(false);
        long imoney = 0;

        money = et_money.getText().toString();
        // With an empty field the button is disabled, but tv_xingbi_charge keeps its last text.
        if (TextUtils.isEmpty(money)) {
            tv_charge.setSelected(false);
            tv_charge.setEnabled(false);
        } else {
            try {
                // Long.valueOf throws on signs it cannot parse, decimals or values beyond the long
                // range, and those cases land in the catch. For example, "12" shows 1200 and
                // enables charging, "-3" shows 0, and "1.5" shows 0 and disables charging.
                imoney = Long.valueOf(money);
                if (imoney <= 0) {
                    tv_xingbi_charge.setText("0");
                    tv_charge.setSelected(false);
                    tv_charge.setEnabled(false);
                } else {
                    tv_charge.setSelected(true);
                    tv_charge.setEnabled(true);
                    tv_xingbi_charge.setText(String.valueOf(imoney * 100));
                }
            } catch (Exception e) {
                tv_xingbi_charge.setText("0");
                tv_charge.setSelected(false);
                tv_charge.setEnabled(false);
            }
        }
    }

    private void showPayOption() {
        // The dialog is built once with its listener and reused on later taps.
        if (mPayDialog == null) {
            mPayDialog = new PayOptionDialog(this);
            mPayDialog.setListener(new PayOptionDialog.Listener() {
                @Override
                public void onAliSelected() {
                    requestAlipay();
                }

                @Override
                public void onWeixinSelected() {
                    // The installed-client check comes before any network call. Without the
                    // client, only a toast is shown.
                    if (UMShareAPI.get(MyBalanceActivity.this).isInstall(MyBalanceActivity.this, SHARE_MEDIA.WEIXIN)) {
                        requestWXpay();
                    } else {
                        showToastShort("请先安装微信客户端");
                    }
                }
            });
        }
        mPayDialog.show();
    }

    private void requestWXpay() {
        // The progress indicator is dismissed on both the exception path and the success path
        // below.
        showProgress("请求中，请稍后...");
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("p3_Amt", money);
        requestParam.add("token", mUserInfo.getToken());

        // A GET request that carries money as p3_Amt plus the snapshot token. The reply is
        // expected to be JSON holding the PayReq fields.
        HttpUtils.getInstance().get(NetConfig.HOST + "apis/Wxpay2/example51543/nativePhone.php?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissProgress();
            }

            @Override
            public void onHttpSuccess(String str) {
                try {
                    // optString yields an empty string for a missing key, so a request is still
                    // built and sent. Only malformed JSON skips sendReq, and dismissProgress runs
                    // after the try in either case.
                    JSONObject object = new JSONObject(str);
                    PayReq request = new PayReq();
                    request.appId = object.optString("appid");
                    request.partnerId = object.optString("partnerid");
                    request.prepayId = object.optString("prepayid");
                    request.nonceStr = object.optString("noncestr");
                    request.timeStamp = object.optString("timestamp");
                    request.packageValue = object.optString("package");
                    request.sign = object.optString("sign");
                    WXApi.sendReq(request);
                } catch (JSONException e) {
                }
                dismissProgress();
            }
        });
    }

    /**
     * Runs on the main thread because it writes to a view. It receives the UserInfo posted by
     * getUserInfo and any other UserInfo posted on the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        tv_xingbi.setText(userInfo.getBalance());
    }

    private void requestAlipay() {
        showProgress("请求中，请稍后...");
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("amount", money);

        // A POST request that sends money as amount. The order details in the reply are passed on
        // as extras to AliPayActivity.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/charge/zfb/android?", requestParam, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissProgress();
            }

            @Override
            public void onHttpSuccess(String str) {
                // Any exception, including a null response from an empty body, shows the failure
                // toast. dismissProgress runs after the try either way.
                try {
                    Gson gson = new Gson();
                    AliPayResponse response = gson.fromJson(str, AliPayResponse.class);
                    if (response.getApi_code().equals("200")) { // ok
                        Intent i = new Intent(MyBalanceActivity.this, AliPayActivity.class);
                        i.putExtra("price", money);
                        i.putExtra("orderid", response.getOrderid());
                        i.putExtra("body", response.getInfo_order());
                        i.putExtra("notifyurl", response.getNotify_url());
                        i.putExtra("partner", response.getPartner());
                        i.putExtra("private", response.getPrivate_key());
                        i.putExtra("seller", response.getSeller_email());
                        startActivity(i);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
                dismissProgress();
            }
        });
    }
}
