/*
 * Reads the order from the intent, builds the order string, signs it and hands the result to
 * PayTask on a worker thread. PayTask's raw result string comes back to mHandler, which pulls out
 * its resultStatus and passes it to onPayResult. onPayResult sets the status text, shows a toast
 * and closes the screen. A failure while building or signing goes straight to onPayResult("") and
 * is shown as a failed payment.
 */
package com.bratetix.iuandroid.star258.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays one recharge order through the Alipay SDK. The order comes from MyBalanceActivity's extras
 * (price, orderid, body, notifyurl, partner, private, seller); it is signed with the given key and
 * handed to PayTask off the main thread. Only resultStatus 9000 counts as paid; the balance itself
 * is credited by the server's notify.
 */
public class AliPayActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_body)
    private TextView tv_body;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.tv_status)
    private TextView tv_status;

    /**
     * What the worker thread sends to mHandler, carrying PayTask's raw result string.
     */
    private static final int MSG_PAY_RESULT = 1;

    private String mPrice;
    private String mOrderId;
    private String mBody;
    private String mNotifyUrl;
    private String mPartner;
    private String mPrivateKey;
    private String mSeller;

    /**
     * Built while the activity is constructed, so it runs on the main thread and onPayResult can
     * touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    onPayResult(getResultStatus((String) msg.obj));
                    break;
            }
        }
    };

    @Override
    protected void onGetIntent(Intent intent) {
        // All extras are read as strings; a missing one becomes the text "null" when concatenated
        // into the order string.
        mPrice = intent.getStringExtra("price");
        mOrderId = intent.getStringExtra("orderid");
        mBody = intent.getStringExtra("body");
        mNotifyUrl = intent.getStringExtra("notifyurl");
        mPartner = intent.getStringExtra("partner");
        mPrivateKey = intent.getStringExtra("private");
        mSeller = intent.getStringExtra("seller");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_alipay);
    }

    @Override
    protected void initViews() {
        tv_body.setText(mBody);
        // Price is shown as given, e.g. "10.00" shows as ¥10.00.
        tv_price.setText("¥" + mPrice);
        tv_status.setText("正在支付...");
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
        final String payInfo;
        try {
            String orderInfo = getOrderInfo();
            // The signature is URL-encoded because base64 can contain '+', '/' and '='; the signed
            // text is exactly orderInfo, with sign and sign_type added after it.
            payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign(orderInfo), "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            // An empty status falls into onPayResult's failure branch, which also closes the
            // screen.
            onPayResult("");
            return;
        }
        // PayTask blocks until the payment ends, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(AliPayActivity.this).pay(payInfo, true);
                mHandler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
            }
        }).start();
    }

    private String getOrderInfo() {
        // Pairs of key="value" joined by '&'. subject and body both take mBody. The same string is
        // signed and sent, so any change here changes what is signed.
        return "partner=\"" + mPartner + "\""
                + "&seller_id=\"" + mSeller + "\""
                + "&out_trade_no=\"" + mOrderId + "\""
                + "&subject=\"" + mBody + "\""
                + "&body=\"" + mBody + "\""
                + "&total_fee=\"" + mPrice + "\""
                + "&notify_url=\"" + mNotifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /**
     * RSA (SHA1withRSA) signature of the order with the base64 PKCS#8 key, base64 encoded.
     */
    private String sign(String content) throws Exception {
        // The key text is base64-decoded into PKCS#8 DER bytes before RSA parses it.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(mPrivateKey, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line with no line breaks.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Reads the status out of "resultStatus={9000};memo={...};result={...}"; "" when absent.
     */
    private String getResultStatus(String result) {
        String key = "resultStatus={";
        if (result == null || !result.contains(key)) {
            return "";
        }
        // Example: for "resultStatus={6001};memo={}", start points just past "{" and end points at
        // the first "}" after it, giving "6001".
        int start = result.indexOf(key) + key.length();
        int end = result.indexOf("}", start);
        // With no closing brace the status is "", which is shown as a failure.
        return end < 0 ? "" : result.substring(start, end);
    }

    private void onPayResult(String status) {
        // Only 9000 counts as paid, 8000 means the result is still being confirmed and 6001 means
        // cancelled; any other value, including "", counts as a failure.
        if ("9000".equals(status)) {
            tv_status.setText("支付成功");
            showToastShort("支付成功");
        } else if ("8000".equals(status)) {
            tv_status.setText("支付结果确认中");
            showToastShort("支付结果确认中");
        } else if ("6001".equals(status)) {
            tv_status.setText("支付已取消");
            showToastShort("支付已取消");
        } else {
            tv_status.setText("支付失败");
            showToastShort("支付失败");
        }
        // The screen closes on every outcome, and no result is set for the caller.
        finish();
    }
}
