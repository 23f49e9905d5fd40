package com.jalralin.libhttputil.api;

import io.reactivex.disposables.Disposable;

/**
 * The interface Base impl.
 */
public interface BaseImpl {

    /**
     * Add destroy rx.
     *
     * @param d the d
     */
    boolean addRxDestroy(Disposable d);

    /**
     * Hide wait dialog.
     */
    void hideWaitDialog();

    /**
     * Show wait dialog.
     */
    void showWaitDialog();

    /**
     * Show wait dialog.
     *
     * @param resid the resid
     */
    void showWaitDialog(int resid);
}
