/*
 * Defines the payment contract: a subclass starts a payment for an order and reports success, or a
 * failure description, to the listener.
 */
package com.pay.inshot.inshotpay;

import android.app.Activity;

public abstract class BasePay {
    private final String TAG = "BasePay";


    public abstract void executePayFlowRequest(Activity activity, OnPayResultListener listener, String order);


     public interface OnPayResultListener {
        void onPaySuccess();
        void onPayFailure(String description);



    }

}
