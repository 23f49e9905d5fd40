package com.jalralin.libhttputil.api;

import android.net.ParseException;

import videoeditor.videoeditorforyoutube.videomaker.R;

import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import org.json.JSONException;

/**
 * The type Base observer.
 */
public abstract class BaseObserver<T>implements Observer<T> {
    /**
     * The M base impl.
     */
    private BaseImpl mBaseImpl;

    /**
     * Instantiates a new Base observer.
     *
     * @param baseImpl   the base impl
     * @param isShowLoad the is show load
     */
    protected BaseObserver(BaseImpl baseImpl, boolean isShowLoad) {
        this.mBaseImpl = baseImpl;
        // Only this constructor shows the dialog, and it does so at construction, before any
        // subscription.
        if (isShowLoad) {
            mBaseImpl.showWaitDialog(R.string.loading);
        }
    }

    /**
     * Instantiates a new Base observer.
     *
     * @param baseImpl the base impl
     */
    protected BaseObserver(BaseImpl baseImpl) {
        this.mBaseImpl = baseImpl;
    }

    /**
     * On success.
     *
     * @param data the data
     */
    public abstract void onSuccess(T data);

    /**
     * On fail.
     *
     * @param reason the reason
     */
    public abstract void onFail(ExceptionReason reason);

    @Override
    public void onError(Throwable e) {
        mBaseImpl.hideWaitDialog();
        ExceptionReason reason;
        // Checks run in order and the first match wins. SocketTimeoutException extends
        // InterruptedIOException, so timeouts become CONNECT_TIMEOUT.
        if (e instanceof HttpException) {
            reason = ExceptionReason.BAD_NETWORK;
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            reason = ExceptionReason.CONNECT_ERROR;
        } else if (e instanceof InterruptedIOException) {
            reason = ExceptionReason.CONNECT_TIMEOUT;
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            reason = ExceptionReason.PARSE_ERROR;
        } else {
            reason = ExceptionReason.UNKNOWN_ERROR;
        }
        onFail(reason);
    }

    /**
     * Completion does not hide the dialog; only onNext and onError do.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        // The dialog is hidden even for a null item, but onSuccess runs only for non-null data.
        mBaseImpl.hideWaitDialog();
        if (null != t) {
            onSuccess(t);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The result of addRxDestroy is ignored.
        mBaseImpl.addRxDestroy(d);
    }
}
