/*
 * View contract for BillingPresenter: it shows a purchase result with an error message, lists
 * product details from the billing library and toggles billing.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.commonpresenter.BillingPresenter;

import java.util.List;

public interface BillingView extends BaseFragmentView<BillingPresenter> {
    void showResult(boolean success, String errorMsg);
    void showProducts(List<com.android.billingclient.api.k_2> skuDetails);
    void setBillingEnabled(boolean enabled);
}
