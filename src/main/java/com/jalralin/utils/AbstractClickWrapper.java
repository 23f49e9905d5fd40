package com.jalralin.utils;

import android.os.Bundle;

/**
 * The callbacks of the app's report and confirm dialogs. The dialog may hand values to the
 * wrapper with putExtra before it calls back (e.g. "Msg.Report" and "Msg.Subject" before
 * onPositiveClick); getString reads them. A positive click is the wrapper's click.
 */
public abstract class AbstractClickWrapper {

    private final Bundle mExtras = new Bundle();

    public void putExtra(String key, String value) {
        mExtras.putString(key, value);
    }

    public String getString(String key) {
        return mExtras.getString(key);
    }

    public void onClick() {
    }

    public void onPositiveClick() {
        onClick();
    }

    public void onNegativeClick() {
    }

    public void onCancel() {
    }

    public void onDismiss() {
    }
}
