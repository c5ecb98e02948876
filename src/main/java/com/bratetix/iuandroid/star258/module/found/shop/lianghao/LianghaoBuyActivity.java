/*
 * Confirms the purchase of one special number passed in through the intent. It shows the number,
 * its validity period and its price, and lets the buyer send the number either to themselves or to
 * another user number. The recipient field starts locked and filled with the logged-in user's
 * number, and the otherLL and otherokLL rows toggle between typing another number and restoring
 * one's own. submit sends the recipient as bb_id in a GET to the buy endpoint for that number. On
 * an api_code of "200" it posts a BuyResult on the default EventBus and closes.
 */
package com.bratetix.iuandroid.star258.module.found.shop.lianghao;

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
import com.bratetix.iuandroid.star258.pojo.shop.lianghao.LianghaoListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 购买靓号界面
 */
public class LianghaoBuyActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.et_usernumber)
    private EditText et_usernumber;
    @Inject(R.id.otherLL)
    private LinearLayout otherLL;
    @Inject(R.id.otherokLL)
    private LinearLayout otherokLL;
    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;
    /**
     * Item passed in under the "lianghao" extra. If it is null, showLiangHaoInfo closes the
     * activity.
     */
    private LianghaoListResponse.LianghaoItem mLianghao;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_lianghaobuy);
    }

    @Override
    protected void initViews() {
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
            // Switching to another recipient unlocks and clears the field, so the user's own
            // number is not kept by accident.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                break;
            // Switching back locks the field and refills it with the current user's number.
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
        mLianghao = (LianghaoListResponse.LianghaoItem) intent.getSerializableExtra("lianghao");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showLiangHaoInfo();
    }

    private void showLiangHaoInfo() {
        // Without an item there is nothing to show or buy, so the activity closes before any field
        // is read.
        if (mLianghao == null) {
            finish();
            return;
        }
        tv_haoma.setText(mLianghao.getHaoma());
        et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
        String time = "";
        String aging = mLianghao.getAging();
        String aging_unit = mLianghao.getAging_unit();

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
        tv_price.setText(mLianghao.getPrice());//暂不处理货币
    }

    private void submit() {
        String user = et_usernumber.getText().toString();
        // Only emptiness is checked, and the recipient is sent exactly as typed.
        if (TextUtils.isEmpty(user)) {
            showToastShort("请输入用户星辉号");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("bb_id", user);
        showBbProgress();
        // The number itself goes into the path, and the recipient goes in the bb_id parameter.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/haoma/buy/" + mLianghao.getHaoma() + "?", param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> t = new TypeToken<ResponseResult>() {
                    };
                    java.lang.reflect.Type type = t.getType();
                    ResponseResult responseResult = gson.fromJson(string, type);
                    // Any api_code other than "200" shows the server's api_msg and keeps the
                    // screen open for another try.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("购买成功");
                        // Posted before finish so that listeners learn of the purchase. This is
                        // the only place BuyResult is created in this file.
                        EventBus.getDefault().post(new BuyResult());
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
                // Reached on success, on a server error and on a parse error alike, so the
                // progress dialog is dismissed after every response.
                dismissBbProgress();
            }
        });
    }

    /**
     * Empty marker event with no fields, so its arrival alone signals a completed purchase.
     */
    public static class BuyResult implements Serializable{

    }
}
