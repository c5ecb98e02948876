/*
 * Displays one item from the "horse" intent extra and buys it for a user number, following the
 * same flow as VipBuyActivity. It also shows an image and a required-experience value, and it
 * calls the horse purchase path. onGetIntent stores the item, afterOnCreate draws it, and submit
 * sends a GET purchase request for the number in the field. The other-user rows toggle that field
 * between the signed-in user's number and free entry. A successful purchase posts this class's own
 * BuyResult event and closes the screen.
 */
package com.bratetix.iuandroid.star258.module.found.shop.zuojia;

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
import com.bratetix.iuandroid.star258.pojo.shop.zuojia.HorseListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.io.Serializable;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class ZuojiaBuyActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;
    /**
     * Item being bought, read from the "horse" extra. If it is null, showHorseInfo finishes the
     * activity.
     */
    private HorseListResponse.HorseItem mHorse;
    @Inject(R.id.iv_car)
    private ImageView iv_car;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_exp)
    private TextView tv_exp;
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

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_zuojiabuy);
    }

    @Override
    protected void initViews() {
        // The currency label comes from the config cached in preferences.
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
            // Other-user mode: the field is emptied and unlocked, so submit rejects it until a
            // number is entered.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                break;
            // Back to the signed-in user: the field is locked and refilled with their number.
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
        mHorse = (HorseListResponse.HorseItem) intent.getSerializableExtra("horse");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showHorseInfo();
    }

    private void showHorseInfo() {
        // Relies on onGetIntent having run; with no item the screen closes and nothing is drawn.
        if (mHorse == null) {
            finish();
            return;
        }
        // Loads the image at 150 by 150 from the URL that NetConfig builds out of the item's
        // images value.
        ImageUtil.showUrl(this, iv_car, 150, 150, NetConfig.getImageUrl(mHorse.getImages()));
        tv_name.setText(mHorse.getName());
        tv_exp.setText(mHorse.getNeed_exp());
        // Sets the default recipient; the row toggles in onClick can replace it.
        et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
        String time = "";
        String aging = mHorse.getAging();
        String aging_unit = mHorse.getAging_unit();

        // Same duration rule as the VIP screen. For example, unit "年" with aging "2" gives "2年",
        // and with empty aging gives "1年". An unrecognized unit leaves the label empty.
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
                // Only month labels insert "个" between the number and the unit.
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
        tv_price.setText(mHorse.getPrice());
    }

    private void submit() {
        // Uses the field as it stands, whether it holds the default number or a typed one.
        String user = et_usernumber.getText().toString();
        if (TextUtils.isEmpty(user)) {
            showToastShort("请输入用户星辉号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The recipient goes in the bb_id query parameter, and the item id goes in the path below.
        params.add("bb_id", user);
        // Both callbacks dismiss this, the success path only after its try/catch completes.
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/horse/buy/" + mHorse.getId() + "?", params, new HttpListener() {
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
                    // Only the string "200" counts as success. Otherwise the server's api_msg is
                    // shown and the screen stays open.
                    if (result.getApi_code().equals("200")) {
                        showToastShort("购买成功");
                        // This is ZuojiaBuyActivity.BuyResult, a separate type from
                        // VipBuyActivity.BuyResult, so EventBus subscribers to one do not receive
                        // the other.
                        EventBus.getDefault().post(new BuyResult());
                        finish();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    // An unparseable body, or a null field read above, ends here with a generic
                    // failure toast.
                    showToastShort("操作失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Marker event with no fields; its type alone signals a completed item purchase.
     */
    public static class BuyResult implements Serializable {

    }
}
