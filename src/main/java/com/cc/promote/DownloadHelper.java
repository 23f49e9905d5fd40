/*
 * Stores the app package and download URL in PromotePrefs, then starts DownloadService when the
 * clock is past the stored last-update time; any exception is printed and dropped.
 */
package com.cc.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.prefs.PromotePrefs;
import com.cc.promote.service.DownloadService;

public class DownloadHelper {
    public static void startDownloadIfDue(Context context, String appPackage, String url) {
        PromotePrefs.setAppPackage(context, appPackage);
        PromotePrefs.setDownloadUrl(context, url);
        try {
            long lastUpdateTime = PromotePrefs.getLastUpdateTime(context);
            long current = System.currentTimeMillis();
            long interval = current - lastUpdateTime;
            // Any positive gap starts the service, while a stored time equal to or ahead of the
            // clock skips it.
            if (interval > 0) {
                context.startService(new Intent(context, DownloadService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
