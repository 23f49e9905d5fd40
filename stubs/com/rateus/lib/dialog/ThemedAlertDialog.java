// Stand-in for the rate-us library's themed dialog (the library is not served here): an AppCompat
// alert dialog builder that applies the rate dialogs' theme (app.rate.StyleIds.themeStyle).
package com.rateus.lib.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.rate.StyleIds;

public class ThemedAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, StyleIds.themeStyle);
        }
    }
}
