/*
 * Base activity that implements the loading-view callbacks by owning at most one wait dialog.
 * showWaitDialog creates the dialog through DialogHelper on first use and reuses it afterwards
 * with a new message. hideWaitDialog dismisses it and drops the reference, so the next show builds
 * a fresh one. onPause hides it, so no dialog stays up once the activity leaves the foreground.
 */
package com.jalralin.libhttputil;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import videoeditor.videoeditorforyoutube.videomaker.R;
import com.jalralin.libhttputil.dialog.DialogHelper;
import com.jalralin.libhttputil.dialog.WaitDialog;
import com.jalralin.libhttputil.retrofit.ILoadingView;

/**
 * The type Http base activity.
 */
public abstract class HttpBaseActivity extends AppCompatActivity implements ILoadingView {

    /**
     * The Wait dialog.
     */
    private WaitDialog waitDialog;

    @Override
    public void hideWaitDialog() {
        if (null != waitDialog) {
            try {
                waitDialog.dismiss();
                // The reference is cleared only after dismiss succeeds; if dismiss throws, the old
                // dialog is kept and later reused.
                waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideWaitDialog();
    }

    @Override
    public void showWaitDialog(final int resId) {
        try {
            if (null == waitDialog) {
                waitDialog = DialogHelper.getWaitDialog(this, resId);
            }
            // Even if creation fails and returns null, nothing is shown and no exception escapes.
            if (null != waitDialog) {
                // The message is set on every call because a reused dialog still carries the text
                // of its previous show.
                waitDialog.setMessage(resId);
                waitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showWaitDialog() {
        showWaitDialog(R.string.loading);
    }
}
