/*
 * Handles the reply to an Alipay order request made by SubscribeProPresenter, reaching the screen
 * through the presenter's view and context.
 */
package com.jalralin.mvp.commonpresenter;

import android.widget.Toast;

import com.jalralin.instashot.entity.ToPayOrder;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.libhttputil.retrofit.AnimCallback;
import com.jalralin.libhttputil.retrofit.Call;
import com.jalralin.libhttputil.retrofit.HttpError;
import com.jalralin.libhttputil.retrofit.ILoadingView;
import com.jalralin.utils.ToastUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

class ToPayOrderCallback extends AnimCallback<BaseResult<ToPayOrder>> {
     final SubscribeProPresenter presenter;

    ToPayOrderCallback(SubscribeProPresenter presenter, ILoadingView loadingView) {
        super(loadingView);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Call<BaseResult<ToPayOrder>> call, BaseResult<ToPayOrder> toPayOrderBaseResult) {
        if (toPayOrderBaseResult != null) {
            if (toPayOrderBaseResult.getCode() == 404) {
                ToastUtils.showToastWithDuration(presenter.context, toPayOrderBaseResult.getMsg(), Toast.LENGTH_SHORT);
            } else {
                presenter.view.showAlipayOrder(toPayOrderBaseResult);
            }
        }
    }

    @Override
    public void onError(Call<BaseResult<ToPayOrder>> call, HttpError error) {
        // Any request error shows the same long purchase-failed toast, whatever the error.
        ToastUtils.showToastResource(presenter.context, R.string.purchase_failed, Toast.LENGTH_LONG);
    }
}
