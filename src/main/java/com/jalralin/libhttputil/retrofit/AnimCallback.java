package com.jalralin.libhttputil.retrofit;

/**
 * Result callback of a Call. When a loading view is given, its wait dialog shows while the request
 * runs and hides before onSuccess or onError. Both run on the main thread.
 */
public abstract class AnimCallback<T> {
    private final ILoadingView loadingView;

    public AnimCallback(ILoadingView loadingView) {
        this.loadingView = loadingView;
    }

    void onStart() {
        if (loadingView != null) {
            loadingView.showWaitDialog();
        }
    }

    void onFinish() {
        if (loadingView != null) {
            loadingView.hideWaitDialog();
        }
    }

    public abstract void onSuccess(Call<T> call, T result);

    public abstract void onError(Call<T> call, HttpError error);
}
