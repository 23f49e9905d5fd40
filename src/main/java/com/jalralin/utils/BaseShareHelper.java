/*
 * Sends a media URI to a share target picked by an integer action code. shareFile maps the code:
 * one code shares for a result, one shares plainly, and seven route through shareToApp to a fixed
 * app package. Unknown codes are logged and ignored. shareToApp shares directly when the package
 * is enabled and otherwise shows an install prompt carrying the same URI and title. Subclasses
 * supply canShare and onActivityResult, and read the fields set by the constructor and
 * setShareBitmap.
 */
package com.jalralin.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.fragment.AppNotInstalledFragment;

public abstract class BaseShareHelper {
    /**
     * These fields are package-visible, so subclasses in this package can use the activity,
     * source, title and bitmap directly.
     */
    AppCompatActivity activity;
    String shareSource;
    String shareTitle;
    Bitmap shareBitmap;

    BaseShareHelper(AppCompatActivity activity, final ShareListener shareListener, String source, String title) {
        this.shareSource = source;
        this.shareTitle = title;
        this.activity = activity;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }


    public void shareFile(int action, Uri uri) {
        AppLogger.logError("BaseShareHelper", "shareFile, requestCode=" + action + ", uri=" + uri);

        switch (action) {
            case 12289:
                AppUtils.shareFileForResult(activity, uri, shareTitle);
                break;
            case 12290:
                shareToApp(uri, "Instagram", "com.instagram.android");
                break;
            case 12291:
                shareToApp(uri, "Vine", "co.vine.android");
                break;
            case 12292:
                shareToApp(uri, "Whatsapp", "com.whatsapp");
                break;
            case 12293:
                shareToApp(uri, "Facebook", "com.facebook.katana");
                break;
            case 12294:
                shareToApp(uri, "Messenger", "com.facebook.orca");
                break;
            case 12295:
                shareToApp(uri, "YouTube", "com.google.android.youtube");
                break;
            case 12296:
                shareToApp(uri, "Twitter", "com.twitter.android");
                break;
            case 12297:
                AppUtils.shareFile(activity, uri, shareTitle);
                break;
            default:
                break;
        }
    }

    /**
     * The display name only feeds the install prompt. The package name decides both the enabled
     * check and the share target.
     */
    private void shareToApp(Uri uri, String appName, String packageName) {
        if (AppUtils.isAppEnabled(activity, packageName)) {
            AppUtils.shareFile2ThirdlyApp(activity, packageName, uri, shareTitle);
        } else {
            AppNotInstalledFragment.showInstallPrompt(activity, uri, shareTitle, appName, packageName);
        }
    }

    public interface ShareListener {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean canShare();

}
