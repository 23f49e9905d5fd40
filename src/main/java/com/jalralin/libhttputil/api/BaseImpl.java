package com.jalralin.libhttputil.api;

import h.a.x.c_2;

/**
 * The interface Base impl.
 */
public interface BaseImpl {

    /**
     * Add destroy rx.
     *
     * @param d the d
     */
    boolean addRxDestroy(c_2 d);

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
