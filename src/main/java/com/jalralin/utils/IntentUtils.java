/*
 * Builds and launches Android intents for picking media, sharing a file URI and opening a store
 * page. The gallery path tries ACTION_PICK first and falls back to ACTION_GET_CONTENT. Both
 * gallery builders return null and set AppGlobals.fileSource to None when no activity can handle
 * the intent. The send builders differ only in which extras they set and in how they treat API
 * levels above M versus older ones. Each shareTo method targets one fixed app component and
 * catches any Exception, logging it and reporting it to Crashlytics instead of throwing.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.data.AppGlobals;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class IntentUtils {
    /**
     * Returns null instead of an intent when no installed activity resolves ACTION_PICK for the
     * type. In that case it also sets AppGlobals.fileSource to None and logs the failure.
     */
    public static Intent newGalleryPickIntent(Context context, String type) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType(type);

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            AppGlobals.fileSource = AppGlobals.FileSource.None;
            AppLogger.logError("IntentUtils", "newGalleryPickIntent failed: GlobalData.FileSource.None");
            return null;
        }

        return intent;
    }

    /**
     * mType may be a comma-separated list of MIME types, and it must be non-null because split
     * runs on it.
     */
    public static Intent createPickIntent(String mType) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType(mType);

        String[] mimeTypes = mType.split(",");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }

        return intent;
    }

    /**
     * Same resolution check and null result as newGalleryPickIntent, but for ACTION_GET_CONTENT.
     */
    public static Intent newGalleryContentIntent(Context context, String type) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType(type);

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            AppGlobals.fileSource = AppGlobals.FileSource.None;
            AppLogger.logError("IntentUtils", "newGalleryContentIntent failed: GlobalData.FileSource.None");
            return null;
        }

        return intent;
    }

    /**
     * Returns true as soon as one attempt starts without throwing. It returns false only when
     * activity is null or both attempts throw. requestCode comes back in the activity's
     * onActivityResult.
     */
    public static boolean startGalleryPicker(Activity activity, String mType, int requestCode) {
        ReportLog.appendLog("Main:selectFromGallery");
        if (activity == null) {
            AppLogger.logError("IntentUtils", "startGalleryIntent failed: activity == null");
            return false;
        }

        try {
            AnalyticsHelper.trackEventWithValues(activity, "SelectFromGallery", mType, "StartActionPick");
            activity.startActivityForResult(newGalleryPickIntent(activity, mType), requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackEventWithValues(activity, "SelectFromGallery", mType, "StartActionPickFailed");
        }

        try {
            AnalyticsHelper.trackEventWithValues(activity, "SelectFromGallery", mType, "StartActionGetContent");
            activity.startActivityForResult(newGalleryContentIntent(activity, mType), requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.trackEventWithValues(activity, "SelectFromGallery", mType, "StartActionGetContentFailed");
            return false;
        }
    }

    /**
     * Above API level M, the URI is set as data with a read grant so the receiving app can open
     * it. On older levels only the type is set, and setFlags replaces all flags with
     * FLAG_ACTIVITY_BROUGHT_TO_FRONT. EXTRA_STREAM is set on every level.
     */
    public static Intent createSendIntent(Uri uri, String mType) {
        Intent intent = new Intent("android.intent.action.SEND");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mType);
        } else {
            intent.setType(mType);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        return intent;
    }

    /**
     * Builds the same SEND intent as createSendIntent, and also writes the URI to the log first.
     */
    public static Intent createSendIntentWithContext(Context context, Uri uri, String mType) {
        Intent intent = new Intent("android.intent.action.SEND");

        AppLogger.logError("IntentUtils", "The selected file shared: " + uri);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mType);
            intent.putExtra("android.intent.extra.STREAM", uri);
        } else {
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType(mType);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }

        return intent;
    }

    /**
     * setPackage limits delivery to the given app, and a fixed hashtag goes in EXTRA_TEXT. The
     * final EXTRA_STREAM line sets the stream on every API level, repeating the value already put
     * on newer ones.
     */
    public static Intent createPackageSendIntent(Context context, String packageName, Uri uri, String mType) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setPackage(packageName);

        AppLogger.logError("IntentUtils", "The selected file shared: " + uri + ", packageName " + packageName);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mType);
            intent.putExtra("android.intent.extra.STREAM", uri);
        } else {
            intent.setType(mType);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }

        intent.putExtra(Intent.EXTRA_TEXT, "#Video.Guru");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        return intent;
    }

    /**
     * Gives the same result as createSendIntent, apart from logging the URI.
     */
    public static Intent createFileSendIntent(Context context, Uri uri, String mType) {
        Intent intent = new Intent("android.intent.action.SEND");

        AppLogger.logError("IntentUtils", "The selected file shared: " + uri);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mType);
        } else {
            intent.setType(mType);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        intent.putExtra("android.intent.extra.STREAM", uri);

        return intent;
    }

    /**
     * Sends the file straight to one fixed activity of one third-party package. If that app or
     * activity is missing, startActivity throws and the catch logs and reports it, so the void
     * caller gets no sign of failure.
     */
    public static void shareToWeibo(Context context, String mType, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.sina.weibo");
            intent.setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("IntentUtils", "shareWeibo falied, occur exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void shareToTikTok(Context context, String mType, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.ss.android.ugc.aweme");
            intent.setClassName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("IntentUtils", "shareTikTok falied, occur exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens the target app through a custom-scheme VIEW link. The given path string, not a Uri, is
     * appended as the file_path query value.
     */
    public static void shareToBilibili(Context context, String uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            uri = "bilibili://uper/user_center/open_launch_bili?relation_from=inshot&file_path=" + uri;
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("IntentUtils", "shareBilibili falied, occur exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void shareToKwai(Context context, String mType, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.smile.gifmaker");
            intent.setClassName("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("IntentUtils", "shareKwai falied, occur exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void shareToWeChat(Context context, String mType, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.tencent.mm");
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorWithError("IntentUtils", "shareWeChatFriends falied, occur exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Lists the activities that accept ACTION_SEND for the type. Returns null, not an empty list,
     * if the query throws.
     */
    public static List<ResolveInfo> queryShareTargets(Context context, String mType) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType(mType);

        List<ResolveInfo> info = null;
        try {
            info = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static void openMarketPage(Context context, String marketURL, String pkgName) {
        try {
            if (TextUtils.isEmpty(marketURL)) {
                return;
            }
            final Uri marketUri = Uri.parse("market://details?id=" + marketURL);
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            if (!TextUtils.isEmpty(pkgName)) {
                marketIntent.setPackage(pkgName);
            }
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
