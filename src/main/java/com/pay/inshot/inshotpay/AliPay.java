/*
 * Runs an Alipay payment for a prepared order string and reports the outcome through BasePay's
 * OnPayResultListener. executePayFlowRequest wraps the blocking PayTask.payV2 call in a Callable.
 * RxJava runs that call on a new background thread and switches back to the Android main thread
 * before the returned map is read. The map is wrapped in AliPayResult. Only a resultStatus equal
 * to BillingResponse.PAY_SUCCESS counts as success; any other status, including a missing one,
 * goes to onPayFailure with the memo text.
 */
package com.pay.inshot.inshotpay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.Callable;

public class AliPay extends BasePay {
    private final String TAG = "AliPay";



    @Override
    public void executePayFlowRequest(final Activity activity, final OnPayResultListener listener, final String order) {

        Callable<Map<String, String>> callable = new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // 获取支付的信息
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow returns, which is why it runs inside the
                // Callable on the thread chosen by subscribeOn.
                Map<String, String> info = alipay.payV2(order, true);
                return info;
            }
        };

        Observable.fromCallable(callable)
                .subscribeOn(Schedulers.newThread())// 后台线程调起支付接口
                .observeOn(AndroidSchedulers.mainThread()) // 主线程更新UI
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> strings) throws Exception {

                        // strings ali 返回结果
                        strings.toString();

                        // Without a listener the result is dropped once the payment completes.
                        if(listener != null) {
                            AliPayResult aliPayResult = new AliPayResult(strings);

                            aliPayResult.getResult();

                            // TextUtils.equals accepts null, so a map without resultStatus falls
                            // into the failure branch.
                            if (TextUtils.equals(aliPayResult.getResultStatus(), BillingResponse.PAY_SUCCESS)) {
                                // 支付成功
                                listener.onPaySuccess();


                            } else {
                                // 支付失败
                                listener.onPayFailure(aliPayResult.getDescription());
                            }
                        }

                    }
                });

    }


    /**
     * Holds the resultStatus codes as string constants; SOURCE retention drops the annotation
     * after compiling while the constants stay usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        String PAY_SUCCESS = "9000";
        String PAY_PROCESSING = "8000";
        String PAY_FAILED = "4000";
        String PAY_REPEAT_REQUEST = "5000";
        String PAY_CANCEL = "6001";
        String PAY_NETWORK_ERROR = "6002";
        String PAY_RESULT_UNKNOWN = "6004";
        String PAY_OTHER_ERROR = "其它";
    }



}
