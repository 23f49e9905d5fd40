/*
 * Tells the user that app resources could not be loaded. show() logs an analytics event with the
 * device model, then shows a non-cancelable alert whose Download button opens this app's market
 * page and logs a second event. If building or showing the alert throws, a short toast with the
 * same description is shown instead.
 */
package com.jalralin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class FileCorruptedDialog {
    private Context context;
    public FileCorruptedDialog(Context context){
        this.context = context;
    }

    private void showToast() {

        // Exceptions from the toast are printed and ignored, so the fallback itself never throws
        // out of show().
        try {
            Toast.makeText(context.getApplicationContext(), R.string.file_corrupted_description, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        AnalyticsHelper.trackEventWithValues(context, "FileCorruptedDialog", "Show",Build.MODEL);
        try {
            // The back key cannot close this alert, so Download is the only way out; AlertDialog
            // closes the alert after that click.
            new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.file_corrupted_title)
                    .setMessage(R.string.file_corrupted_description)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MarketUtils.openAppInMarket(context, context.getPackageName());
                            AnalyticsHelper.trackEventWithValues(context, "FileCorruptedDialog", "Download",Build.MODEL);
                        }
                    }).create().show();
        } catch (Throwable e) {
            e.printStackTrace();
            showToast();
        }
    }
}
