/*
 * Carries the order data returned for starting an Alipay charge as six strings, each exposed
 * through a getter with no setter; any key missing from the reply leaves its getter returning
 * null.
 */
package com.bratetix.iuandroid.star258.pojo.pay;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Order for an Alipay charge (v2/charge/zfb/android).
 */
public class AliPayResponse extends ResponseResult {
    private String orderid;
    private String info_order;
    private String notify_url;
    private String partner;
    private String private_key;
    private String seller_email;

    public String getOrderid() {
        return orderid;
    }

    public String getInfo_order() {
        return info_order;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getPartner() {
        return partner;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public String getSeller_email() {
        return seller_email;
    }
}
