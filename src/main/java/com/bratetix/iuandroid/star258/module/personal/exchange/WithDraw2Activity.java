/*
 * Fetches the user's withdrawal and gift information once on start, and shows a gift image, the
 * number of gifts owned, the last exchange count and a description. The network callback copies
 * the response fields into the activity's string fields. It then sends message 0 to mHandler,
 * whose handler calls showPoint to write them into the views. Both pull directions are disabled,
 * so the screen never reloads after the first fetch.
 */
package com.bratetix.iuandroid.star258.module.personal.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.withdraw.WithDrawInfoResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;

import org.greenrobot.eventbus.EventBus;

public class WithDraw2Activity extends BaseActivity {

    @Inject(value = R.id.iv_back)
    private ImageView iv_back;
    @Inject(value = R.id.tv_giftcount)
    private TextView tv_giftcount;
    @Inject(value = R.id.tv_lastcount)
    private TextView tv_lastcount;
    @Inject(value = R.id.pullView)
    private PullLayout pullView;
    @Inject(value = R.id.iv_gift)
    private ImageView iv_gift;
    @Inject(value = R.id.tv_intr)
    private TextView tv_intr;

    /**
     * Holders for the response values; refreshInfo overwrites them just before it sends the
     * message that makes showPoint display them.
     */
    private String giftCount = "0";
    private String lastCount = "0";
    private String intr = "";
    private String giftimage = "";
    private String giftname = "";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdraw2);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // The progress dialog shown here is dismissed by refreshInfo on success, failure code,
        // parse error and network exception alike.
        showBbProgress();
        refreshInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/withdraw-time?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    WithDrawInfoResponse response = gson.fromJson(t, WithDrawInfoResponse.class);
                    // A non-200 code shows the server's api_msg and leaves the fields and views
                    // unchanged.
                    if (!response.getApi_code().equals("200")) {
                        showToastShort(response.getApi_msg());
                    } else {
                        giftCount = response.getTixian_gift_count();
                        lastCount = response.getLast_tixian_count();
                        giftimage = response.getGiftinfo().getGiftimage();
                        intr = response.getGiftinfo().getIntr();
                        giftname = response.getGiftinfo().getGiftname();
                        // The views are updated through the handler rather than here; all five
                        // fields are assigned before the message is sent, so showPoint sees a
                        // complete set.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Any exception during parsing lands here, including a missing giftinfo
                    // object, and only shows a toast ("failed to query remaining withdrawal
                    // count").
                    showToastShort("查询剩余提现次数失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Message 0 is the only case handled and calls showPoint on the looper of the thread that
     * created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showPoint();
                    break;
            }
        }
    };

    private void showPoint() {
        // NetConfig.getGift turns the stored giftimage value into the address that ImageUtil loads
        // into iv_gift.
        ImageUtil.showUrl(this, iv_gift, NetConfig.getGift(giftimage));
        // The text reads "currently own", then the count, the measure word "个" and the gift name;
        // for example, a count of "3" yields "当前拥有3个" followed by giftname.
        tv_giftcount.setText("当前拥有" + giftCount + "个" + giftname);
        tv_lastcount.setText("上次兑换" + lastCount + "个");
        tv_intr.setText(intr);
    }
}
