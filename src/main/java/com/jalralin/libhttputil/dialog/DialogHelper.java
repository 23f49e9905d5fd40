/*
 * Creates a WaitDialog with the given string resource as its message; the caller still has to show
 * it.
 */
package com.jalralin.libhttputil.dialog;

import android.content.Context;

/**
 * Builds the library's dialogs.
 */
public class DialogHelper {
    private DialogHelper() {
    }

    public static WaitDialog getWaitDialog(Context context, int resId) {
        WaitDialog dialog = new WaitDialog(context);
        dialog.setMessage(resId);
        return dialog;
    }
}
