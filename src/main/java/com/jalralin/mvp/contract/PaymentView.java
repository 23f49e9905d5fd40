/*
 * View contract for the purchase screen of SubscribeProPresenter. The presenter pushes price
 * details, order ids, payment URLs and two kinds of server order results wrapped in BaseResult. It
 * also toggles the pay and restore buttons and a wait dialog, and reports each payment stage
 * (start, cancel, failure or success) plus login and general errors.
 */
package com.jalralin.mvp.contract;

import com.jalralin.instashot.entity.ToPayOrder;
import com.jalralin.instashot.entity.WeichatPrepayInfo;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.mvp.commonpresenter.SubscribeProPresenter;

public interface PaymentView extends BaseFragmentView<SubscribeProPresenter> {
    void showResult();
    void showOrderId(String orderId);
    void showPayUrl(String payUrl);
    void showPriceInfo(String name, int originalPrice, int newPrice);
    void showPermanentPrice(String price);
    void showLoginError(String errorMsg);
    void showPayResult();

    void showWaitDialog();
    void hideWaitDialog();

    void setRestoreEnabled(boolean enabled);
    void onRestoreSuccess();

    void setPayEnabled(boolean enabled);

    void onPayStart();
    void onPayCancel();
    void onPayFailed();
    void onPaySuccess();

    void showAlipayOrder(BaseResult<ToPayOrder> result);

    void showWechatOrder(BaseResult<WeichatPrepayInfo> result);

    void showError(String errorMsg);
}
