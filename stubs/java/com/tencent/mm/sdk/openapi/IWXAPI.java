/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves.
 * Billing: no request reaches WeChat, so nothing is ever paid; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /** Returns whether the app id was registered with WeChat. */
    boolean registerApp(String appId);

    /** Returns whether the request was handed to WeChat. */
    boolean sendReq(PayReq req);
}
