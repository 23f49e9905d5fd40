/*
 * Handles the reply to a WeChat prepay order request made by SubscribeProPresenter, closing the
 * wait dialog that onWeChatClick opened.
 */
package com.jalralin.mvp.commonpresenter;

import android.widget.Toast;

import com.jalralin.instashot.entity.WeichatPrepayInfo;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.libhttputil.retrofit.AnimCallback;
import com.jalralin.libhttputil.retrofit.Call;
import com.jalralin.libhttputil.retrofit.HttpError;
import com.jalralin.libhttputil.retrofit.ILoadingView;
import com.jalralin.utils.ToastUtils;

class WeChatPrepayCallback extends AnimCallback<BaseResult<WeichatPrepayInfo>> {
    final SubscribeProPresenter presenter;

    WeChatPrepayCallback(SubscribeProPresenter presenter, ILoadingView loadingView) {
        super(loadingView);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Call<BaseResult<WeichatPrepayInfo>> call, BaseResult<WeichatPrepayInfo> weichatPrepayInfoBaseResult) {
        // Hidden before the result is checked, so the dialog closes even for a null or 404 result.
        presenter.view.hideWaitDialog();
        if (weichatPrepayInfoBaseResult != null) {
            // Code 404 shows the server message as a short toast. Any other code passes the whole
            // result to showWechatOrder.
            if (weichatPrepayInfoBaseResult.getCode() == 404) {
                ToastUtils.showToastWithDuration(presenter.context, weichatPrepayInfoBaseResult.getMsg(), Toast.LENGTH_SHORT);
            } else {
                presenter.view.showWechatOrder(weichatPrepayInfoBaseResult);
            }
        }
    }

    @Override
    public void onError(Call<BaseResult<WeichatPrepayInfo>> call, HttpError error) {
        // On a request error only the dialog is closed. No message is shown.
        presenter.view.hideWaitDialog();
    }
}
