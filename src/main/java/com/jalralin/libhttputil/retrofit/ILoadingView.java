package com.jalralin.libhttputil.retrofit;

/**
 * A screen that can show a wait dialog while a request runs.
 */
public interface ILoadingView {
    void showWaitDialog(int stringId);

    void showWaitDialog();

    void hideWaitDialog();
}
