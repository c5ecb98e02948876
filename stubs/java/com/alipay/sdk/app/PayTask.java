/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), which no registry serves.
 * Billing answers unpaid: there is no Alipay app or wallet here, so every payment ends as
 * cancelled by the user (resultStatus 6001), after checking that an order was given at all
 * (4000 when not). Nothing (no setting, no start path) can make it pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK, and answers in its "resultStatus={…};memo={…};result={…}" form. */
    public String pay(String orderInfo, boolean showLoading) {
        // showLoading is ignored here; the SDK shows a loading view while paying.
        if (orderInfo == null || !orderInfo.contains("out_trade_no=")) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
