/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves.
 * Billing answers unpaid: there is no WeChat app to hand a request to here, so sendReq returns
 * false, as the SDK does when WeChat is not installed, and no payment is made or reported.
 * Nothing (no setting, no start path) can make it pay.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.w("WXAPIFactory", "WeChat is not available: prepay " + req.prepayId + " for app " + appId + " not sent");
                return false;
            }
        };
    }
}
