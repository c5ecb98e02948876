/*
 * Displays one VIP package passed in through the "vip" intent extra and buys it for a user number.
 * onGetIntent stores the package, and afterOnCreate renders its name, duration and price. The
 * submit button sends a GET purchase request for the number in the field. That field holds the
 * signed-in user's number by default; tapping the other-user row clears it and unlocks it, and
 * tapping the confirm row restores the default. A successful purchase posts a BuyResult event on
 * the default EventBus and closes the screen.
 */
package com.bratetix.iuandroid.star258.module.found.shop.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.shop.vip.VipListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class VipBuyActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.otherLL)
    private LinearLayout otherLL;
    @Inject(R.id.otherokLL)
    private LinearLayout otherokLL;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.et_usernumber)
    private EditText et_usernumber;

    /**
     * Package being bought, read from the intent. If the extra is missing it stays null, and
     * showLiangHaoInfo closes the screen before anything is rendered.
     */
    private VipListResponse.Vip mVip;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_vipbuy);
    }

    @Override
    protected void initViews() {
        // The balance currency label comes from the config cached in preferences, not from the
        // package.
        tv_balancename.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        otherokLL.setOnClickListener(this);
        otherLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            // Switches to buying for another user. The two rows swap visibility, and the field is
            // emptied and made editable, so submit fails its empty check until a number is typed.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                break;
            // Leaves other-user mode: the field is locked again and refilled with the signed-in
            // user's number.
            case R.id.otherokLL:
                otherLL.setVisibility(View.VISIBLE);
                otherokLL.setVisibility(View.GONE);
                et_usernumber.setEnabled(false);
                et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
                break;

        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mVip = (VipListResponse.Vip) intent.getSerializableExtra("vip");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showLiangHaoInfo();
    }

    /**
     * Relies on onGetIntent having set mVip; without it the activity finishes and nothing is
     * drawn.
     */
    private void showLiangHaoInfo() {
        if (mVip == null) {
            finish();
            return;
        }

        tv_haoma.setText(mVip.getName());
        // The signed-in user is the default recipient; the row toggles in onClick may overwrite
        // this later.
        et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
        String time = "";
        String aging = mVip.getAging();
        String aging_unit = mVip.getAging_unit();

        // Builds the duration label from amount and unit, where an empty amount means one unit.
        // For example, unit "月" with aging "3" gives "3个月", and with empty aging gives "1个月". Any
        // other unit leaves the label empty.
        if (aging_unit.equals("天")) {
            if (TextUtils.isEmpty(aging)) {
                time = "1天";
            } else {
                time = aging + aging_unit;
            }
        } else if (aging_unit.equals("月")) {
            if (TextUtils.isEmpty(aging)) {
                time = "1个月";
            } else {
                // Month labels put "个" between the number and the unit, while day and year labels
                // join them directly, e.g. "7天".
                time = aging + "个" + aging_unit;
            }
        } else if (aging_unit.equals("年")) {
            if (TextUtils.isEmpty(aging)) {
                time = "1年";
            } else {
                time = aging + aging_unit;
            }
        }

        tv_time.setText(time);
        tv_price.setText(mVip.getPrice());
    }

    /**
     * Sends whatever the field holds, whether that is the default number or one typed in
     * other-user mode.
     */
    private void submit() {
        String user = et_usernumber.getText().toString();
        // Only emptiness is checked before the request goes out.
        if (TextUtils.isEmpty(user)) {
            showToastShort("请输入用户星辉号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The recipient goes in the bb_id query parameter, while the package id goes in the path.
        params.add("bb_id", user);
        // Both callbacks dismiss this indicator, the success one only after its try/catch, so a
        // parse failure still hides it.
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/vip/buy/" + mVip.getId() + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    ResponseResult result = gson.fromJson(string, type);
                    // api_code is compared as a string. Any other code shows the server's api_msg
                    // and keeps the screen open for another attempt.
                    if (result.getApi_code().equals("200")) {
                        showToastShort("购买成功");
                        // Notifies subscribers of the purchase before the screen closes.
                        EventBus.getDefault().post(new BuyResult());
                        finish();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    // Reached when the body cannot be parsed or a field read above is null; a
                    // generic failure toast is shown.
                    showToastShort("操作失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Marker event with no fields; its type alone signals a completed VIP purchase.
     */
    public static class BuyResult implements Serializable {

    }
}
