package com.jalralin.instashot.entity;

/**
 * An Alipay order made by the app server: its id and the signed order string passed to the pay
 * SDK.
 */
public class ToPayOrder {
    private String orderId;
    private String orderInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
