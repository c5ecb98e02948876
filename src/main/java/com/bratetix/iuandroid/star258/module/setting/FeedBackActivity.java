/*
 * Sends free-text feedback to the server. The submit button reads the text, rejects empty input
 * with a toast, then issues a GET with action "save", the text and returntype "json". Any response
 * that parses shows the server's info text and closes the screen. A parse failure shows a failure
 * toast and keeps the screen open, so the text stays available for another attempt. Clicks are
 * routed through onClick by the listeners set in onSetListener, and afterOnCreate does nothing.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.personal.InfoResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {


    @Inject(R.id.et_what)
    private EditText et_what;
    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit:
                submit();
                break;
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }


    private void submit() {
        String what=et_what.getText().toString();
        // TextUtils.isEmpty checks only for zero length, so text made only of spaces still passes
        // and is sent.
        if(TextUtils.isEmpty(what)){
            showToastShort("请输入您的意见");
            return;
        }
        HttpUtils.RequestParam params=new HttpUtils.RequestParam();
        // The action "save" and returntype "json" go along with the text, and the reply is parsed
        // as an InfoResponse.
        params.action("save");
        params.add("textarea",what);
        params.add("returntype","json");
        HttpUtils.getInstance().get(NetConfig.HOST + "ajax/feedback.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type;
                    TypeToken<InfoResponse> typeToken = new TypeToken<InfoResponse>() {};
                    type = typeToken.getType();
                    InfoResponse responseResult = gson.fromJson(string, type);
                    // No status field is checked: whatever info the server returns is shown, and
                    // the screen closes.
                    showToastShort(responseResult.getInfo());
                    finish();
                } catch (Exception e) {
                    showToastShort("提交失败");
                }
            }
        });

    }
}
