/*
 * Gives BillingView the base presenter lifecycle unchanged and adds only a fixed tag string,
 * returned on every getTag call.
 */
package com.jalralin.mvp.commonpresenter;

import androidx.annotation.NonNull;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.BillingView;

/**
 * Presenter of the Play Billing screen (BillingView).
 */
public class BillingPresenter extends BasePresenter<BillingView> {

    public BillingPresenter(@NonNull BillingView view) {
        super(view);
    }

    @Override
    public String getTag() {
        return "BillingPresenter";
    }
}
