/*
 * Static helpers for an Android video-editing app, gathered in one class with no fields of its
 * own. The largest group turns content, document and photos-provider uris into filesystem paths.
 * It tries, in turn, to strip an embedded uri, parse a document id, query the _data column and, as
 * a last resort, copy the content into the disk cache. A second group builds the app's folders
 * under the root from getAppRootDir and creates each one as a side effect of asking for its path.
 * The rest launch share, store and feedback intents, pick locales and help urls, convert units,
 * round sizes and report device or version facts. Shared state lives outside the class, in
 * AppGlobals (share flags, the share activity, the last error code) and Preferences (saved
 * language index, GPU model, save path).
 */
package com.jalralin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EdgeEffect;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalralin.baseutils.download.CacheUtils;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DocumentUriUtils;
import com.jalralin.baseutils.utils.MemoryUtils;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.HelpUrls;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.data.AppGlobals;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SupportedFormats;
import com.jalralin.instashot.thumbnail.ImageMediaUris;
import com.jalralin.instashot.thumbnail.ThumbnailUris;
import com.jalralin.instashot.thumbnail.VideoMediaUris;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import device.rom.brand.util.DeviceBrandUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AppUtils {

    static {
        Arrays.asList("", "", "", "", "", "", "");
    }

    /**
     * Builds prefix, then the current time as yyyyMMdd_HHmmss (15 characters), then suffix. It
     * formats in the device's default locale, unlike getCurrentTimestamp, which pins Locale.US. A
     * new SimpleDateFormat is made on each call, so no formatter instance is shared between
     * threads.
     */
    public static String appendTimestamp(String prefix, String suffix) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        return prefix + dateFormat.format(date) + suffix;
    }

    /**
     * A null-safe prefix test only; it does not tell whether an embedded media uri can be
     * extracted, which is what isUnresolvedGooglePhotosUri checks.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        if (null == uri) {
            return false;
        }
        return uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider");
    }

    /**
     * Picks the saved language index when it is zero or more. A negative saved index is replaced
     * by the index that getLocaleIndex matches for the JVM default locale. The chosen index then
     * goes through getLocaleByIndex before its language and country are tested.
     */
    public static boolean isLocaleIncomplete(Context context) {
        final int index = Preferences.getSavedLanguageIndex(context);
        Locale locale = getLocaleByIndex(context, index < 0 ? getLocaleIndex(context, Locale.getDefault()) : index);
        return locale.getLanguage().equalsIgnoreCase("") || locale.getCountry().equalsIgnoreCase("");
    }

    /**
     * zh_TW and zh_HK give true, zh_CN gives false unless its script is Hant, and a zh locale with
     * no country also gives true because its country is not CN. Any non-zh language gives false.
     */
    public static boolean isTraditionalChinese(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Locale.getScript exists only from API 21, so on older releases the country alone
        // decides.
        String script = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? locale.getScript()
                : "";
        return "zh".equalsIgnoreCase(language) && (!"CN".equalsIgnoreCase(country) || "hant".equalsIgnoreCase(script));
    }

    public static String getCurrentTimestamp() {
        Date date = new Date();
        // Pinning Locale.US keeps the digits ASCII whatever the device locale is, which matters
        // when the result goes into file names.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Replaces the text with its first character upper-cased and the rest lower-cased, both in the
     * default locale, so "hELLO wORLD" becomes "Hello world". A null view, context or text, or an
     * empty text, leaves the view untouched. Because a plain String is set back, any spans on the
     * old text are dropped.
     */
    public static void capitalizeTextView(TextView textView, Context context) {
        if (textView == null || context == null || textView.getText() == null) {
            return;
        }
        String str = textView.getText().toString();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            str = str.substring(0, 1).toUpperCase()
                    + str.substring(1, str.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(str);
    }

    /**
     * Upper-cases only the first character with the configuration locale and lower-cases the rest
     * with the default locale. Null or empty input gives an empty string. A null context throws
     * inside the try, so the input comes back unchanged.
     */
    public static String capitalizeFirst(String str, Context context) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            String name = str.substring(0, 1).toUpperCase(context.getResources().getConfiguration().locale)
                    + str.substring(1, str.length()).toLowerCase();
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String toUpperCaseWithLocale(String str, Context context) {
        return str.toUpperCase(context.getResources().getConfiguration().locale);
    }

    /**
     * Reports whether a package is installed and not disabled. Null arguments, an unknown package
     * and any other failure all give false.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            if (context == null || packageName == null) {
                return false;
            }
            boolean enabled = false;
            PackageManager pm = context.getPackageManager();
            int setting = pm.getApplicationEnabledSetting(packageName);
            // DEFAULT means the manifest's own enabled value, which is counted as enabled here;
            // the various DISABLED states all give false.
            if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                enabled = true;
            }
            return enabled;
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each of these three checks passes one fixed package id to isAppEnabled, so an app that is
     * installed but disabled counts as not installed.
     */
    public static boolean isFacebookInstalled(Context context) {
        return isAppEnabled(context, "com.facebook.katana");
    }

    public static boolean isGmailInstalled(Context context) {
        return isAppEnabled(context, "com.google.android.gm");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isAppEnabled(context, "com.instagram.android");
    }

    public static boolean isUnresolvedGooglePhotosUri(Uri uri) {
        String v = uri.toString();
        if (v.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            // The embedded uri is searched for in decoded form, so an escaped one such as
            // content%3A%2F%2Fmedia inside the outer path is still found.
            String decoded = Uri.decode(v);
            return decoded.lastIndexOf("/content://media") < 0;
        }
        return false;
    }

    /**
     * Extracts the embedded media or file uri from a Google Photos uri and cuts off its trailing
     * transform marker; other values are returned unchanged.
     */
    public static String stripPhotosSuffix(String v) {
        if (v.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            String decoded = Uri.decode(v);
            // lastIndexOf takes the last embedded media uri when several are nested.
            int idx = decoded.lastIndexOf("content://media");
            if (idx < 0 || idx > decoded.length()) {
                idx = decoded.lastIndexOf("file:///");
            }
            if (idx >= 0 && idx < decoded.length()) {
                String striped = decoded.substring(idx);
                String[] suffix = new String[]{"/ACTUAL", "/NO_TRANSFORM", "/ORIGINAL"};
                int maxIdx = -1;
                for (String s : suffix) {
                    int maxIdx2 = striped.lastIndexOf(s);
                    // A marker at position 0 is ignored, so the extracted uri can never shrink to
                    // an empty string.
                    if (maxIdx2 > 0 && maxIdx2 < striped.length()) {
                        maxIdx = maxIdx2;
                        break;
                    }
                }
                // When no marker is found, the original v is returned below, not the extracted
                // substring.
                if (maxIdx != -1) {
                    return striped.substring(0, maxIdx);
                }
            }
        }
        return v;
    }

    /**
     * Has three outcomes: a non-provider uri is returned as is, an unresolvable provider uri gives
     * null, and any other provider uri is replaced by the uri that stripPhotosSuffix extracts.
     */
    public static Uri resolvePhotosUri(Uri uri) {
        Uri result;
        if (uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
            if (AppUtils.isUnresolvedGooglePhotosUri(uri)) {
                result = null;
            } else {
                result = Uri.parse(AppUtils.stripPhotosSuffix(uri.toString()));
            }
        } else {
            result = uri;
        }
        return result;
    }

    /**
     * Resolves a uri to a path, preferring the video table for media documents. Checks run in this
     * order: unresolvable photos uri, file or absolute path, document uri by authority, then a
     * plain _data query. Every failure is swallowed, and the path found so far (usually null) is
     * returned.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // This test runs on the uri before stripping, so a photos uri with no media part returns
        // null at once.
        if (isUnresolvedGooglePhotosUri(uri)) {
            return null;
        }
        String path = null;
        try {
            // Stripping first means every branch below sees the embedded media or file uri rather
            // than the provider wrapper.
            Uri uri2 = Uri.parse(stripPhotosSuffix(uri.toString()));
            if (isFileOrAbsolutePath(uri2.toString())) {
                return PathUtils.getFilePathFromUri(context, uri2);
            }
            // Document uris exist only from API 19, so older devices always take the plain _data
            // query in the final else.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentUriUtils.isDocumentUri(context, uri2)) {
                if ("com.android.providers.media.documents".equals(uri2.getAuthority())) {
                    String docId = DocumentUriUtils.getDocumentId(uri2);
                    // A media document id looks like "video:123"; the part after the colon becomes
                    // the _id argument, and only MediaStore.Video external rows are searched.
                    String[] split = docId.split(":");
                    // An id without a colon throws ArrayIndexOutOfBoundsException; the outer
                    // Throwable handler catches it and null is returned.
                    String realDocId = split[1];
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{realDocId};
                    path = queryDataColumnValue(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri2.getAuthority())) {
                    String id = DocumentUriUtils.getDocumentId(uri2);
                    try {
                        // A "raw:" id carries the file path itself, for example
                        // raw:/storage/emulated/0/Download/a.mp4, so it is returned without any
                        // query.
                        if (id.startsWith("raw:")) {
                            return id.replaceFirst("raw:", "");
                        }
                        // Long.valueOf throws NumberFormatException for a non-numeric id; the
                        // catch just below then leaves path null.
                        Uri uri3 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = queryDataColumnValue(context, uri3, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(uri2.getAuthority())) {
                    String docId2 = DocumentUriUtils.getDocumentId(uri2);
                    String[] split2 = docId2.split(":");
                    String type2 = split2[0];
                    String value = split2[1];
                    // "primary:DCIM/a.mp4" maps to the external storage directory plus
                    // "/DCIM/a.mp4"; the type test ignores case.
                    if ("primary".equalsIgnoreCase(type2)) {
                        path = Environment.getExternalStorageDirectory() + "/" + value;
                    } else {
                        path = null;
                        // For a non-primary volume, each child of /storage is tried in listing
                        // order, and the first one that holds the relative path wins. When
                        // /storage cannot be listed, or no child matches, the path stays null.
                        File[] files = new File("/storage").listFiles();
                        if (files != null) {
                            int i = 0;
                            while (i < files.length) {
                                if (new File(files[i].getAbsolutePath(), value).exists()) {
                                    path = files[i].getAbsolutePath() + "/" + value;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                    }
                } else {
                    try {
                        // For an unknown document authority, the raw document id itself is taken
                        // as the path.
                        path = DocumentUriUtils.getDocumentId(uri2);
                    } catch (Exception e2) {
                    }
                }
            } else {
                try {
                    // A non-document content uri: the provider is asked for the _data column of
                    // its first row. A provider without that column, or any query failure, leaves
                    // path null.
                    Cursor cursor = context.getContentResolver().query(uri2, new String[]{"_data"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex("_data");
                            if (index >= 0 && index < cursor.getColumnCount()) {
                                path = cursor.getString(index);
                            }
                        }
                        cursor.close();
                    }
                } catch (Exception e3) {
                }
            }
        } catch (
                Throwable e4) {
            e4.printStackTrace();
        }
        return path;
    }

    /**
     * Reads the _data column from the first row matching the selection and returns it, or null on
     * any failure. It serves the media and download branches of getPathFromUri.
     */
    private static String queryDataColumnValue(Context context, Uri queryUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = context.getContentResolver().query(queryUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                // The moveToFirst result is not checked. On an empty cursor, or when _data is
                // absent (index -1), getString throws, and the catch leaves path null.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("_data");
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing sits in its own try, so the cursor is closed even after a read failure, and a
        // failing close does not change the returned path.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return path;
    }

    /**
     * Flushes the logger before listing, so the files passed on include the latest entries. Each
     * file becomes a uri through the app's FileProvider.getUriForFile. The list is never null and
     * is empty when there are no log files.
     */
    @NonNull
    public static ArrayList<Uri> getLogFileUris(Context context) {
        AppLogger.flushLog(true);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : listLogFiles(context)) {
            uris.add(FileProvider.getUriForFile(context, new File(path)));
        }
        return uris;
    }

    /**
     * Lists the names in the log folder and prefixes each with the folder path and '/'. getLogDir
     * creates the folder first. When File.list returns null, for example because the folder cannot
     * be read, an empty list comes back.
     */
    public static List<String> listLogFiles(Context context) {
        final String dir = AppUtils.getLogDir(context);
        String[] list = (new File(dir)).list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String str) {
                return str.endsWith("");
            }
        });
        List<String> logPaths = new ArrayList<>();
        if (list != null) {
            for (String log : list) {
                logPaths.add(dir + '/' + log);
            }
        }
        return logPaths;
    }

    /**
     * Rounds to the nearest int, then adds the remainder mod 2. So 4.6 gives 5 and then 6, while
     * 4.4 gives 4 and stays 4. Java's remainder keeps the sign, so -3 gives -4.
     */
    public static int roundUpToEven(double v) {
        int index = (int) Math.round(v);
        return index + (index % 2);
    }

    /**
     * Rounds first, then clears the low four bits, which floors to a multiple of 16: 37.4 gives
     * 37, then 32. The arithmetic shift floors negatives too, so -5 gives -16.
     */
    public static int roundToMultipleOf16(double v) {
        return (int) Math.round(v) >> 4 << 4;
    }

    /**
     * Rounds first, then clears the low three bits: 21.5 rounds to 22 and then gives 16.
     */
    public static int roundToMultipleOf8(double v) {
        return (int) Math.round(v) >> 3 << 3;
    }

    /**
     * Rounds first, then clears the lowest bit: 7.2 gives 7, then 6.
     */
    public static int roundToMultipleOf2(double v) {
        return (int) Math.round(v) >> 1 << 1;
    }

    /**
     * The cast applies before the division, so the result is (int)(v + 7) / 8 * 8. For 17.0 that
     * is 24 / 8 * 8 = 24, and for 16.0 it is 23 / 8 * 8 = 16. A fractional input such as 16.9
     * gives 23.9, truncated to 23, and so also 16.
     */
    public static int ceilToMultipleOf8(double v) {
        double v2 = v + 7.0d;
        return (int) v2 / 8 * 8;
    }

    /**
     * Same shape with 15 and 16: 17.3 gives 32.3, truncated to 32, so 32, while 16.0 gives 31 and
     * then 16.
     */
    public static int ceilToMultipleOf16(double v) {
        return (int) (v + 15.0d) / 16 * 16;
    }

    /**
     * Wraps the text in a new Exception, so the reported stack trace starts at this method. The
     * report is sent through CrashReporter with the application object rather than a caller
     * context.
     */
    public static void reportException(final String data) {
        CrashReporter.sendCrashReport(InstashotApplication.getApplication(), new Exception(data), false, null, false);
    }

    /**
     * Every folder getter below rebuilds the path from getAppRootDir on each call and asks
     * FileUtils to create it. A deleted folder is therefore recreated the next time its path is
     * requested. Returned paths have no trailing separator.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = AppUtils.getAppRootDir(context) + File.separator + ".diskCache";
        FileUtils.createDirectory(cachePath);
        return cachePath;
    }

    /**
     * A null or empty name falls back to the same ".diskCache" folder that getDiskCacheDir
     * returns.
     */
    public static String getDiskCacheSubDir(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            name = ".diskCache";
        }
        String cachePath = AppUtils.getAppRootDir(context) + File.separator + name;
        FileUtils.createDirectory(cachePath);
        return cachePath;
    }

    /**
     * The single root for every app folder in this class; changing it moves drafts, caches, logs,
     * store content and more together.
     */
    public static String getAppRootDir(Context context) {
        return PathUtils.getVideoDirectory(context);
    }

    /**
     * The draft subfolders built on top of this one (config, cover and prepare-file) all call it,
     * so asking for any of them also recreates the profile folder.
     */
    public static String getDraftProfileDir(Context context) {
        String profilePath = AppUtils.getAppRootDir(context) + File.separator + ".DraftProfile";
        FileUtils.createDirectory(profilePath);
        return profilePath;
    }

    public static String getDraftConfigDir(Context context) {
        String configPath = AppUtils.getDraftProfileDir(context) + File.separator + ".DraftConfig";
        FileUtils.createDirectory(configPath);
        return configPath;
    }

    public static String getDraftCoverDir(Context context) {
        String coverPath = AppUtils.getDraftProfileDir(context) + File.separator + ".Cover";
        FileUtils.createDirectory(coverPath);
        return coverPath;
    }

    public static String getStoreDir(Context context) {
        String storePath = AppUtils.getAppRootDir(context) + File.separator + ".store";
        FileUtils.createDirectory(storePath);
        return storePath;
    }

    public static String getStoreFilterDir(Context context) {
        String storePath = AppUtils.getAppRootDir(context) + File.separator + ".store" + File.separator + "Filter";
        FileUtils.createDirectory(storePath);
        return storePath;
    }

    public static String getStoreFontDir(Context context) {
        String storePath = AppUtils.getAppRootDir(context) + File.separator + ".store" + File.separator + "Font";
        FileUtils.createDirectory(storePath);
        return storePath;
    }

    public static String getStickerDir(Context context) {
        String stickerPath = AppUtils.getAppRootDir(context) + File.separator + ".sticker";
        FileUtils.createDirectory(stickerPath);
        return stickerPath;
    }

    public static String getSoundDir(Context context) {
        String soundPath = AppUtils.getAppRootDir(context) + File.separator + ".sound";
        FileUtils.createDirectory(soundPath);
        return soundPath;
    }

    public static String getImageDir(Context context) {
        String imgPath = AppUtils.getAppRootDir(context) + File.separator + ".image";
        FileUtils.createDirectory(imgPath);
        return imgPath;
    }

    public static String getLogDir(Context context) {
        String logPath = AppUtils.getAppRootDir(context) + File.separator + ".log";
        FileUtils.createDirectory(logPath);
        return logPath;
    }

    public static String getCacheDir(Context context) {
        String cachePath = AppUtils.getAppRootDir(context) + File.separator + ".cache";
        FileUtils.createDirectory(cachePath);
        return cachePath;
    }

    public static String getCrashDir(Context context) {
        String crashPath = AppUtils.getAppRootDir(context) + File.separator + ".crash";
        FileUtils.createDirectory(crashPath);
        return crashPath;
    }

    /**
     * Unlike most getters here, it creates the folder only when FileUtils.fileExists reports it
     * missing.
     */
    public static String getRecordDir(Context context) {
        String recordPath = AppUtils.getAppRootDir(context) + File.separator + ".record";
        if (!FileUtils.fileExists(recordPath)) {
            FileUtils.createDirectory(recordPath);
        }
        return recordPath;
    }

    /**
     * Returns a fixed path under external storage from both branches and creates nothing, so
     * callers must not assume the folder exists.
     */
    public static String getVideoGuruDir(Context context) {
        String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video.Guru";
        if (FileUtils.fileExists(oldPath)) {
            return oldPath;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video.Guru";
    }

    public static String getFlaggedLanguageDirUnused(Context context) {
        String dir = getAppRootDir(context) + File.separator + ".filter";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getConvertAudioDir(Context context) {
        String dir = getAppRootDir(context) + File.separator + ".convertAudio";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getPrepareFileDir(Context context) {
        String dir = getDraftProfileDir(context) + File.separator + ".PrepareFile";
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * "clip.mp4" gives "mp4" and "a.b.tar" gives "tar". A name with no dot, such as "README", or
     * with nothing after its last dot, such as "name.", comes back whole; null gives an empty
     * string.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int location = fileName.lastIndexOf(".");
        if (location != -1 && fileName.length() > location + 1) {
            return fileName.substring(location + 1);
        }
        return fileName;
    }

    /**
     * Like getRecordDir, it creates the folder only when it is missing.
     */
    public static String getAppSubDir(Context context, String name) {
        String storeSubDir = getAppRootDir(context) + File.separator + "" + File.separator + name;
        if (!FileUtils.fileExists(storeSubDir)) {
            FileUtils.createDirectory(storeSubDir);
        }
        return storeSubDir;
    }

    /**
     * The folder for name sits below a ".giphy" folder in the app root and is created only when
     * missing.
     */
    public static String getGiphyDir(Context context, String name) {
        String giphyDir = getAppRootDir(context) + File.separator + ".giphy" + File.separator + name;
        if (!FileUtils.fileExists(giphyDir)) {
            FileUtils.createDirectory(giphyDir);
        }
        return giphyDir;
    }

    public static Uri buildRawResourceUri(Context context, String resName) {
        return new Uri.Builder().scheme("android.resource").authority(context.getPackageName()).appendPath("raw").appendPath(resName).build();
    }

    public static Uri buildDrawableResourceUri(Context context, String resName) {
        return new Uri.Builder().scheme("android.resource").authority(context.getPackageName()).appendPath("drawable").appendPath(resName).build();
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException, so callers must pass the name of an existing string resource.
     */
    public static String getStringResourceByName(Context context, String aString) {
        int resId = context.getResources().getIdentifier(aString, "string", context.getPackageName());
        return context.getResources().getString(resId);
    }

    /**
     * Starts the send chooser for a result. AppGlobals.shareLaunched is set only after
     * startActivityForResult returns normally; when no activity can handle the intent, the error
     * is printed and the flag is left alone.
     */
    public static void shareFileForResult(Activity mActivity, Uri uri, String mimeType) {
        Intent shareIntent = IntentUtils.createSendIntentWithContext(mActivity, uri, mimeType);
        try {
            mActivity.startActivityForResult(shareIntent, 20484);
            AppGlobals.shareLaunched = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as shareFileForResult but without a result callback; the share flag is set under the
     * same condition.
     */
    public static void shareFile(Activity mActivity, Uri uri, String mimeType) {
        Intent shareIntent = IntentUtils.createFileSendIntent(mActivity, uri, mimeType);
        try {
            mActivity.startActivity(shareIntent);
            AppGlobals.shareLaunched = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the uri to one package. For the package checked in isInstagramInstalled, it first
     * creates that app's storage folders, uses its own request code so the caller's result handler
     * can tell the two cases apart, and logs an analytics event after launch.
     */
    public static void shareFile2ThirdlyApp(Activity mActivity, String packageName, Uri uri, String mimeType) {
        Intent shareIntent = IntentUtils.createPackageSendIntent(mActivity, packageName, uri, mimeType);
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        if (isInstagram) {
            createInstagramDirs();
        }
        int requestCode = isInstagram ? 20485 : 20484;
        try {
            mActivity.startActivityForResult(shareIntent, requestCode);
            AppGlobals.shareLaunched = true;
            // The launching activity is kept in the process-wide static AppGlobals.shareActivity,
            // so it stays referenced after this call returns.
            AppGlobals.shareActivity = mActivity;
            if (isInstagram) {
                AnalyticsHelper.trackEventWhenVisible(mActivity, mActivity.getLocalClassName(), "ShareInstagram", "Finished");
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
            AppLogger.logErrorWithError("Utils", "shareFile2ThirdlyApp occur exception", e2);
        }
    }

    /**
     * Removes every MediaStore row under ThumbnailUris.allMediaUri whose _data column equals the
     * absolute form of mediaPath. A relative path is first resolved against the working directory
     * by File.getAbsolutePath, and all failures are only printed.
     */
    public static void deleteMediaByPath(Context context, String mediaPath) {
        try {
            File file = new File(mediaPath);
            context.getContentResolver().delete(ThumbnailUris.allMediaUri, "_data=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for images, 1 for videos and -1 otherwise.
     */
    public static int getMediaType(Context context, Uri uri) {
        // Every call logs the uri through AppLogger at error level.
        AppLogger.logError("", "uri=" + uri);
        String mimeType = null;
        int mediaType = -1;
        try {
            // The provider's declared MIME type is trusted first. The extension heuristics below
            // run only when the resolver has no type for the uri.
            mimeType = context.getContentResolver().getType(uri);
            if (mimeType == null) {
                // MimeTypeMap.getFileExtensionFromUrl can return an empty string for names with
                // characters it does not accept; FileUtils.getFileExtension is then used instead.
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                if (TextUtils.isEmpty(extension)) {
                    extension = FileUtils.getFileExtension(uri.getEncodedPath());
                }
                if (extension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        // A fixed set of extensions, including mkv, avi and mpeg, counts as video
                        // when MimeTypeMap knows no MIME type for them.
                        if (extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("")) {
                            mimeType = "video";
                        }
                    }
                }
            }
            // Only the prefix is compared: "image/png" gives 0, "video/mp4" or the forced "video"
            // gives 1, and "audio/mpeg" or no type at all gives -1.
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    mediaType = 0;
                } else if (mimeType.startsWith("video")) {
                    mediaType = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaType;
    }

    /**
     * Copies the uri's content into the disk cache folder and returns the new file's absolute
     * path, or null when the copy fails. Failures while creating the temporary file are thrown to
     * the caller as IOException.
     */
    public static String copyCloudUriToFile(Context context, Uri uri) throws IOException {
        File diskCacheDir = new File(AppUtils.getDiskCacheDir(context));
        // File.createTempFile inserts a random number between the prefix and the "cloud" suffix,
        // so every call creates a separate new file even for the same uri.
        File cloudFile = File.createTempFile(CacheUtils.md5(uri.toString()), "cloud", diskCacheDir);
        if (copyUriToFile(context, uri, cloudFile.getAbsolutePath())) {
            return cloudFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * First tries getRealPathFromUri, then, only when that gives null or throws, copies the
     * content into the cache. The result is a readable local path or null.
     */
    public static String getFilePathWithFallback(Context context, Uri uri) {
        String path = null;
        try {
            path = getRealPathFromUri(context, uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (path == null) {
            try {
                path = copyCloudUriToFile(context, uri);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Resolves a uri to an existing file path, preferring the image table for media documents and
     * sending analytics for each source type. Parsing errors in the document branches, such as a
     * missing colon or a non-numeric download id, are not caught here and propagate to the caller;
     * getFilePathWithFallback catches them.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String realPath = null;
        Uri uri3 = Uri.parse(stripPhotosSuffix(uri.toString()));
        // Unlike getPathFromUri, the file-path test comes before the photos test, and both run on
        // the stripped uri. Only values that stripPhotosSuffix left as provider uris can reach the
        // unresolved check.
        if (AppUtils.isFileOrAbsolutePath(uri3.toString())) {
            return PathUtils.getFilePathFromUri(context, uri3);
        } else if (isUnresolvedGooglePhotosUri(uri3)) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentUriUtils.isDocumentUri(context, uri3)) {
            if ("com.android.providers.media.documents".equals(uri3.getAuthority())) {
                AnalyticsHelper.trackDetail(context, "Util", "imageUriToPath", "Source/Media");
                String docId = DocumentUriUtils.getDocumentId(uri3);
                String[] split = docId.split(":");
                String realDocId = split[1];
                String selection = "_id=?";
                String[] selectionArgs = new String[]{realDocId};
                // Media document ids are looked up among images here, whereas getPathFromUri
                // searches videos.
                realPath = queryDataColumnPath(context, ImageMediaUris.imageUri, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(uri3.getAuthority())) {
                AnalyticsHelper.trackDetail(context, "Util", "imageUriToPath", "Source/Download");
                String id = DocumentUriUtils.getDocumentId(uri3);
                // There is no "raw:" handling in this branch; such an id makes Long.valueOf throw,
                // and the exception leaves the method.
                Uri uri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                realPath = queryDataColumnPath(context, uri2, null, null);
            } else if ("com.android.externalstorage.documents".equals(uri3.getAuthority())) {
                String docId2 = DocumentUriUtils.getDocumentId(uri3);
                String[] split2 = docId2.split(":");
                String type2 = split2[0];
                String value = split2[1];
                if ("primary".equalsIgnoreCase(type2)) {
                    AnalyticsHelper.trackDetail(context, "Util", "imageUriToPath", "Source/Externalstorage/Primary");
                    realPath = Environment.getExternalStorageDirectory() + "/" + value;
                } else {
                    AnalyticsHelper.trackDetail(context, "Util", "imageUriToPath", "Source/Externalstorage/Secondary");
                    // The same /storage scan as in getPathFromUri: the first volume holding the
                    // relative path wins.
                    File[] files = new File("/storage").listFiles();
                    if (files != null) {
                        int i = 0;
                        while (i < files.length) {
                            if (new File(files[i].getAbsolutePath(), value).exists()) {
                                realPath = files[i].getAbsolutePath() + "/" + value;
                                break;
                            } else {
                                i++;
                            }
                        }
                    }

                }
            } else {
                AnalyticsHelper.trackDetail(context, "Util", "imageUriToPath", "UnknownAuthority/" + uri3.getAuthority());
                try {
                    // For an unknown document authority, the document id itself is taken as the
                    // path; it still has to pass the existence check at the end.
                    realPath = DocumentUriUtils.getDocumentId(uri3);
                } catch (Exception e2) {
                    AnalyticsHelper.trackDetail(context, "Util", "imageUriToPath", "UnknownAuthority/Exception/" + uri3.getAuthority());
                }
            }
        } else {
            try {
                // A non-document uri falls back to the provider's _data column. Failures are
                // reported as an analytics exception and not rethrown.
                Cursor cursor = context.getContentResolver().query(uri3, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("_data");
                        if (index >= 0 && index < cursor.getColumnCount()) {
                            realPath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e3) {
                AnalyticsHelper.trackException(context, "Util/imageUriToPath/Error", e3, false);
            }
        }
        if (realPath == null) {
            AnalyticsHelper.trackDetail(context, "Utils", "imageUriToPath", uri3.getPath());
        }
        // The final gate: any candidate, including one built from a document id, is kept only when
        // FileUtils.fileExists confirms it. Otherwise the failure is tracked and null is returned.
        if (!FileUtils.fileExists(realPath)) {
            AnalyticsHelper.trackEventWithValues(context, "FailedToConvertImageUriToPath", uri3.toString(), realPath);
            realPath = null;
        }
        return realPath;
    }

    /**
     * Resolves a uri to a path, preferring the video table for media documents. It returns null
     * for an empty uri, for the two document-storage authorities rejected below and for every
     * failure. Anything thrown, including a NullPointerException for a null uri, is recorded to
     * Firebase Crashlytics instead of being rethrown.
     */
    public static String resolveUriToPath(Context context, Uri uri) {
        try {
            if (TextUtils.isEmpty(uri.toString())) {
                return null;
            }
            if (uri.getAuthority() != null) {
                // Google Drive documents have no local file path
                if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                    return null;
                }
                if ("com.google.android.apps.docs.files".equals(uri.getAuthority())) {
                    return null;
                }
            }
            String path = null;
            if (isFileOrAbsolutePath(uri.toString())) {
                // A file or absolute-path uri is decoded by getUriPath, with no provider query.
                path = getUriPath(uri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentUriUtils.isDocumentUri(context, uri)) {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String realDocId = DocumentUriUtils.getDocumentId(uri).split(":")[1];
                    // The part after the colon of an id such as "video:123" is looked up in
                    // VideoMediaUris.videoUri.
                    path = queryMediaDataPath(context, VideoMediaUris.videoUri, "_id=?", new String[]{realDocId});
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String id = DocumentUriUtils.getDocumentId(uri);
                    try {
                        if (id.startsWith("raw:")) {
                            return id.replaceFirst("raw:", "");
                        }
                        Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = queryMediaDataPath(context, downloadUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        path = null;
                    }
                } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String[] split = DocumentUriUtils.getDocumentId(uri).split(":");
                    String type = split[0];
                    String value = split[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + value;
                    } else {
                        File[] files = new File("/storage").listFiles();
                        // When the /storage folder cannot be listed, the method returns null at
                        // once instead of trying other sources.
                        if (files == null) {
                            return null;
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (new File(files[i].getAbsolutePath(), value).exists()) {
                                path = files[i].getAbsolutePath() + "/" + value;
                                break;
                            }
                        }
                    }
                } else {
                    try {
                        // For an unknown document authority, the document id itself is returned as
                        // the path, with no existence check.
                        path = DocumentUriUtils.getDocumentId(uri);
                    } catch (Exception e) {
                        return null;
                    }
                }
            } else {
                // A plain content uri is resolved through its provider's _data column.
                path = queryMediaDataPath(context, uri, null, null);
            }
            // Any non-null path found above is returned as is; this method never checks that the
            // file exists.
            if (path != null && path.substring(path.lastIndexOf("/") + 1) != null) {
                return path;
            }
            return null;
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public static boolean isFileOrAbsolutePath(String v) {
        return v != null && (v.startsWith("file://") || v.startsWith("/"));
    }

    /**
     * The same first-row _data query as queryDataColumnValue, with null on an empty cursor or any
     * failure; resolveUriToPath is its caller.
     */
    private static String queryMediaDataPath(Context context, Uri queryUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = context.getContentResolver().query(queryUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("_data");
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return path;
    }

    /**
     * The same first-row _data query again, used by getRealPathFromUri; its result is still
     * checked for existence by that caller.
     */
    private static String queryDataColumnPath(Context context, Uri queryUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = context.getContentResolver().query(queryUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("_data");
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return path;
    }

    /**
     * Streams the uri's content into filePath and returns true only when every byte was copied and
     * flushed. FileOutputStream truncates an existing target. Each failure kind stores its own
     * code in AppGlobals.lastErrorCode before false is returned.
     */
    public static Boolean copyUriToFile(Context context, Uri uri, String filePath) {
        File file = new File(filePath);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            bis = new BufferedInputStream(inputStream);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // Copies in 4096-byte chunks until read reports -1 at end of stream.
            byte[] buffer = new byte[4096];
            while (true) {
                int len = bis.read(buffer);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
            // The flush pushes the buffered tail to the file before true is reported; the streams
            // are then closed in the finally block.
            bos.flush();
            return true;
        } catch (FileNotFoundException e) {
            // the last error code is kept for diagnostics
            AppGlobals.lastErrorCode.set(774);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            // An I/O failure during reading or writing, after both streams were opened, records a
            // code different from the open failure above.
            AppGlobals.lastErrorCode.set(775);
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            AppGlobals.lastErrorCode.set(776);
            e.printStackTrace();
            return false;
        } finally {
            // Each stream closes in its own try, so a failing close on one does not stop the
            // others from being closed.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A prefix test on Build.MODEL or Build.DEVICE, so "SM-G9" matches a model named "SM-G960F".
     */
    public static boolean isDeviceMatch(String deviceName) {
        if (Build.MODEL.startsWith(deviceName) || Build.DEVICE.startsWith(deviceName)) {
            return true;
        }
        return false;
    }

    /**
     * Stops at the first match. An empty set gives false, and a null set throws.
     */
    public static boolean anyDeviceMatchesSet(Set<String> deviceNames) {
        for (String deviceName : deviceNames) {
            if (isDeviceMatch(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list form of anyDeviceMatchesSet, with the same short-circuit and empty-input result.
     */
    public static boolean anyDeviceMatches(List<String> deviceNames) {
        for (String deviceName : deviceNames) {
            if (isDeviceMatch(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The array form of the same device test.
     */
    public static boolean anyDeviceMatchesArray(String[] deviceNames) {
        for (String deviceName : deviceNames) {
            if (isDeviceMatch(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when v contains any element as a substring. An empty list gives false, and a null v
     * throws when the list is not empty.
     */
    public static boolean anyContainedIn(List<String> categories, String v) {
        for (String category : categories) {
            if (v.contains(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the brand and manufacturer from DeviceBrandUtils, logs both on every call and lets
     * DeviceBrandUtils.isMatch decide.
     */
    public static boolean isBrandOrManufacturerMatch() {
        String brand = DeviceBrandUtils.getBrand();
        String manufacturer = DeviceBrandUtils.getManufacturer();
        AppLogger.logError("Utils", "brand=" + brand + ", manufacturer=" + manufacturer);
        return DeviceBrandUtils.isMatch(brand, manufacturer, "");
    }

    /**
     * Creates five folders under that package's external Android/data folder before a share to it.
     * Existing folders are skipped and mkdirs results are ignored, so a failure to create one is
     * silent.
     */
    public static void createInstagramDirs() {
        String instagramPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android";

        File instagramDirVideo = new File(instagramPath + "/files/videos");
        if (!instagramDirVideo.exists()) {
            instagramDirVideo.mkdirs();
        }

        File instagramDirCover = new File(instagramPath + "/files/covers");
        if (!instagramDirCover.exists()) {
            instagramDirCover.mkdirs();
        }

        File instagramDirMusic = new File(instagramPath + "/files/music");
        if (!instagramDirMusic.exists()) {
            instagramDirMusic.mkdirs();
        }

        File instagramDirRenderedVideo = new File(instagramPath + "/files/rendered_videos");
        if (!instagramDirRenderedVideo.exists()) {
            instagramDirRenderedVideo.mkdirs();
        }

        File instagramCaches = new File(instagramPath + "/caches");
        if (!instagramCaches.exists()) {
            instagramCaches.mkdirs();
        }

    }

    public static String getUriPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        if (uri.toString().startsWith("/")) {
            return uri.toString();
        }
        return Uri.decode(uri.getEncodedPath());
    }

    /**
     * Checks the app root folder, the same one the folder getters build on.
     */
    public static boolean checkSavePathWritable(Activity mActivity) {
        return checkDirWritable(mActivity, getAppRootDir(mActivity));

    }

    /**
     * Creates the folder if needed and confirms it is writable. Each failure shows the storage
     * error dialog with its own code: 2 when mkdirs fails, 3 when an exception is thrown and 4
     * when FileUtils.canWriteToDir refuses the folder.
     */
    public static boolean checkDirWritable(Activity mActivity, String mSavePath) {
        File saveFolder;
        try {
            saveFolder = new File(mSavePath);
            if (!saveFolder.exists()) {
                if (!saveFolder.mkdirs()) {
                    showSdCardError(mActivity, 2);
                    return false;
                }
            }
        } catch (Exception e) {
            showSdCardError(mActivity, 3);
            e.printStackTrace();
            return false;
        }
        if (!FileUtils.canWriteToDir(mSavePath)) {
            showSdCardError(mActivity, 4);
            return false;
        }
        return true;
    }

    /**
     * Puts the localized save-path title into the storage error text and posts it as a dialog,
     * passing errCode through to DlgUtils.
     */
    public static void showSdCardError(Activity mActivity, int errCode) {
        String savePath = mActivity.getResources().getString(R.string.setting_savepath_title);
        String alertContent = String.format(mActivity.getString(R.string.sd_card_error), savePath);
        DlgUtils.postErrorDialog(mActivity, false, alertContent, errCode);
    }

    /**
     * Changes force-dark permission on the activity's content root only when
     * isBrandOrManufacturerMatch is true and the device runs API 29 or higher. Elsewhere it does
     * nothing, and every failure is swallowed.
     */
    public static void setForceDark(Activity activity, boolean isForceDark) {
        try {
            if (!isBrandOrManufacturerMatch()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ViewGroup group = activity.findViewById(android.R.id.content);
                group.setForceDarkAllowed(isForceDark);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Multiplies by the display density: 16 dp at density 2.75 gives 44.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Truncates instead of rounding, so 10 dp at density 2.75 gives 27.5 and then 27.
     */
    public static int dpToPxInt(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Adds 0.5 before the cast to round to the nearest dp: 100 px at density 2.75 gives 36.36,
     * plus 0.5 is 36.86, so 36.
     */
    public static int pxToDp(Context context, int px) {
        Resources r = context.getResources();
        float density = r.getDisplayMetrics().density;
        return (int) (px / density + 0.5F);
    }

    /**
     * Sp units scale with the user's font size as well as density, so the result grows when a
     * larger system font is chosen; it is truncated to an int.
     */
    public static int spToPx(Context context, int sp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    /**
     * Reads a fresh DisplayMetrics from the window manager's default display on each call, rather
     * than the resources' cached metrics.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * The smaller of width and height, so the value does not change between portrait and
     * landscape.
     */
    public static int getScreenShortSide(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The larger of width and height, but never below ScreenUtils.minScreenSize.
     */
    public static int getScreenLongSide(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int minScreenSize = ScreenUtils.minScreenSize;
        return minScreenSize > longSide ? minScreenSize : longSide;
    }

    /**
     * Looks up the platform dimension named status_bar_height; when it cannot be found, 0 is
     * returned instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Does nothing unless DeviceUtils.supportsEdgeEffect; otherwise every overscroll edge, in any
     * direction, uses a new EdgeEffect tinted with edge_effect_color.
     */
    public static void setOverscrollEdgeEffect(RecyclerView recyclerView) {
        if (!DeviceUtils.supportsEdgeEffect()) return;
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect effect = new EdgeEffect(view.getContext());
                effect.setColor(ContextCompat.getColor(view.getContext(), R.color.edge_effect_color));
                return effect;
            }
        });
    }

    /**
     * Returns an empty string, never null, when the version name is missing, empty or unreadable;
     * compare getVersionName, which can return null.
     */
    public static String getVersionNameOrEmpty(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            return versionName != null && versionName.length() > 0 ? versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Uses the long version code where DeviceUtils says it is supported, and casts it to int,
     * which keeps only its low 32 bits. It returns 0 on failure.
     */
    public static int getVersionCodeCompat(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = DeviceUtils.isLongVersionCodeSupported() ? (int) pInfo.getLongVersionCode() : pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * False when the version code inside the version name is directly followed by a letter.
     */
    public static boolean isVersionNameValid(Context context) {
        String versionName = getVersionNameOrEmpty(context);
        String versionCodeStr = String.valueOf(getVersionCodeCompat(context));
        if (versionName != null && versionName.length() > 1) {
            int index = versionName.lastIndexOf(versionCodeStr);
            // Example: name "1.2.345" with code 345 finds the code at index 4; length - 1 = 6 is
            // less than 4 + 3 = 7, so nothing follows it and the result is true. "1.2.345a"
            // reaches charAt(7) = 'a', a letter, so the result is false.
            if (index < 0 || versionName.length() - 1 < index + versionCodeStr.length()) {
                return true;
            }
            char lastIndex = versionName.charAt(index + versionCodeStr.length());
            return !Character.isLetter(lastIndex);
        }
        return true;
    }

    /**
     * Returns the platform's value, which can be null for a package with no recorded installer;
     * the literal "empty" appears only when the call itself throws.
     */
    public static String getInstallerPackageName(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
            return "empty";
        }
    }

    /**
     * Upper-cases the whole text with the configuration locale. A null view or context and an
     * empty text are skipped, and spans are dropped because a plain String is set back.
     */
    public static void setUpperCaseText(TextView view, Context context) {
        if (view == null || context == null) return;
        if (TextUtils.isEmpty(view.getText())) return;
        view.setText(view.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
    }

    /**
     * A long toast centred on screen with no offset.
     */
    public static void showCenterToast(Context context, String txt) {
        ToastUtils.showToastWithGravity(context, txt, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    /**
     * A long toast at the bottom, raised by yOffset pixels.
     */
    public static void showToastWithOffset(Context context, String txt, int yOffset) {
        ToastUtils.showToastWithGravity(context, txt, Toast.LENGTH_LONG, Gravity.BOTTOM, 0, yOffset);
    }

    public static void showToastWithOffsetAndDuration(Context context, String txt, int yOffset, int duration) {
        ToastUtils.showToastWithOffsetAndDuration(context, txt, yOffset, duration);
    }

    /**
     * Compares the stored code with the int versionCode from getVersionCode, not with
     * getVersionCodeCompat.
     */
    public static boolean isVersionCodeChanged(Context context) {
        final int savedCode = Preferences.getSavedVersionCode(context);
        return savedCode != getVersionCode(context);
    }

    /**
     * Hides the soft keyboard shown for the view's window; a null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The keyboard is hidden through the view's window token, so any view attached to the
        // window works.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(Context context, CharSequence txt) {
        // Posts to the main thread through ThreadUtils, so it is safe to call from a background
        // thread.
        ThreadUtils.runOnMainThread(() -> ToastUtils.showToast(context, txt));
    }

    public static void showToastOnUiThread(Activity activity, String txt) {
        // Runs on the activity's UI thread through its runOnUiThread.
        activity.runOnUiThread(() -> ToastUtils.showToast(activity, txt));
    }

    public static void showSystemToastOnUiThread(Activity activity, String txt) {
        // Uses the application context and a short system toast instead of ToastUtils.
        activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), txt, Toast.LENGTH_SHORT).show());
    }

    public static void showVideoTooShortToast(Context context) {
        // Shows the short "video too short after cut" hint through ToastUtils.
        ToastUtils.showToastWithDuration(context, context.getResources().getString(R.string.video_too_short_after_cut_hint) + "", Toast.LENGTH_SHORT);
    }

    /**
     * Android 7.x devices with an Adreno GPU are reported as incompatible.
     */
    public static boolean isGpuCompatible(Context context) {
        // The && binds tighter than ||, so any release other than 7.0 or 7.1 returns true without
        // reading the GPU model preference.
        int sdk = Build.VERSION.SDK_INT;
        return sdk != Build.VERSION_CODES.N_MR1 && sdk != Build.VERSION_CODES.N
                || !Preferences.getGpuModel(context).startsWith("Adreno");
    }

    /**
     * Returns early when the stored value is -1. Otherwise it sends one event carrying the stored
     * number and whether auto tags are set.
     */
    public static void reportAutoTagsRandom(Context context) {
        int randomInt = Preferences.getAutoTagsRandomInt(context);
        if (randomInt == -1) {
            return;
        }
        boolean tagsSet = Preferences.isAutoTagsSet(context);
        AnalyticsHelper.trackEventWithValues(context, "AutoTagsRandomInt", "rndTags:" + randomInt, "setTags:" + tagsSet);
    }

    /**
     * Reads the layout direction of the resources' current configuration.
     */
    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * On API 24 and above, the first entry of the configuration's locale list overrides the single
     * legacy locale field.
     */
    public static Locale getCurrentLocale(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (locales != null && locales.size() > 0) {
                current = locales.get(0);
            }
        }
        return current;
    }

    /**
     * For Locale("en", "US"): with onlyLangCode false there is no dash, so the country is
     * appended, giving "en-US"; with onlyLangCode true the result is "en". If the language text
     * holds a dash, it is cut at the first dash or the last dash depending on the flag. A null
     * context falls back to the JVM default locale.
     */
    public static String getLanguageCode(Context context, boolean onlyLangCode) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String langCode = locale.getLanguage();
        int dash = onlyLangCode ? langCode.lastIndexOf('-') : langCode.indexOf('-');
        if (dash != -1) {
            langCode = langCode.substring(0, dash);
        } else if (!onlyLangCode && !TextUtils.isEmpty(locale.getCountry()))
            langCode = langCode + '-' + locale.getCountry();


        return langCode;
    }

    /**
     * Reads the device-wide system resources rather than an app context, so an in-app language
     * override does not affect the result.
     */
    public static Locale getSystemLocale() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final android.os.LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            if (locales != null && locales.size() > 0) {
                locale = locales.get(0);
            }
        }
        return locale;
    }

    /**
     * Prints the full trace, including causes, into a string buffer.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.getBuffer().toString();
    }

    /**
     * Opens the store page with no extra referrer text.
     */
    public static void openPlayStore(Context context, String packageName) {
        openPlayStoreWithParams(context, packageName, null);
    }

    public static void openPlayStoreWithParams(Context context, String packageName, String referrerParam) {
        String url = "market://details?id=" + packageName;
        String googleUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        if (referrerParam != null) {
            url += referrerParam;
            googleUrl += referrerParam;
        }
        if (AppUtils.isAppEnabled(context, "com.android.vending")) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logError("Utils", "download app1");
                try {
                    Uri uri = Uri.parse(googleUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    AppLogger.logError("Utils", "download app2");
                    try {
                        Uri uri = Uri.parse(googleUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception es) {
                        es.printStackTrace();
                        AppLogger.logError("Utils", "download app3");
                    }
                }
            }
        } else {
            try {
                Uri uri = Uri.parse(googleUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception es) {
                es.printStackTrace();
                AppLogger.logError("Utils", "download app4");
            }
        }
    }

    /**
     * Tries the store's main activity first, then any activity in the store package, then the web
     * page. Only the last launch is outside a try, so an ActivityNotFoundException there reaches
     * the caller.
     */
    public static void launchPlayStorePage(Context context, String packageName) {
        String marketUrl = "" + packageName;
        String googleUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse(marketUrl));
        boolean launched;
        try {
            context.startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            launched = false;
        }
        if (launched) {
            return;
        }
        try {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setPackage("com.android.vending");
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            storeIntent.setData(Uri.parse(marketUrl));
            context.startActivity(storeIntent);
            launched = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (launched) {
            return;
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(webIntent);
    }

    /**
     * May return null when the package has no version name; getVersionNameOrEmpty turns that into
     * an empty string.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Always the legacy int versionCode; 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Builds one comma-separated text line from the version name, OS release, model, GPU model,
     * time zone, free bytes in the app root, saved data size and the current time in milliseconds.
     */
    public static String getDeviceInfo(Context context) {
        String info = "";
        info += "" + getVersionName(context) + ",";
        info += "" + Build.VERSION.RELEASE + ",";
        info += "Model:" + Build.MODEL + ",";
        info += "GPUModel:" + Preferences.getGpuModel(context);
        info += "TimeZone:" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ",";
        info += "Space:" + StorageUtils.getAvailableBytes(AppUtils.getAppRootDir(context)) + ",";
        info += "" + Preferences.getSavedDataSize(context) + ",";
        info += "time:" + System.currentTimeMillis();
        return info;
    }

    /**
     * Parses with the default locale and returns null on a ParseException; a null pattern or null
     * text throws.
     */
    public static Date parseDate(String pattern, String strDate) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A null date gives an empty string, and a null or empty pattern falls back to yyyy-MM-dd
     * HH:mm:ss in the default locale.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        String format = pattern == null || pattern.length() <= 0 ? "yyyy-MM-dd HH:mm:ss" : pattern;
        return new SimpleDateFormat(format).format(date);
    }

    public static Uri fileToUri(String file) {
        return Uri.fromFile(new File(file));
    }

    /**
     * A null-safe prefix test on the uri text.
     */
    public static boolean isSnapchatUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return uri.toString().startsWith("content://com.snapchat");
    }

    /**
     * Builds a diagnostic text covering the app version, device, screen, storage in megabytes,
     * memory and time zone. It puts that text and the flushed log files from getLogFileUris into a
     * multi-file send intent to the feedback address. The intent targets the mail package checked
     * by isGmailInstalled when it is enabled, and the chooser is always shown. A missing target
     * activity throws to the caller.
     */
    public static void sendFeedbackEmail(Activity parentActivity, String existingWarningText, String title) {
        String versionName = "unknown";
        int version = 0;
        try {
            versionName = "" + parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionName;
            version = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        // Warning text from the caller comes first, separated from the generated details by blank
        // lines.
        if (existingWarningText != null && !existingWarningText.equals("")) {
            sb.append(existingWarningText);
            sb.append("\n\n\n\n\n");
        }
        sb.append("Video.Guru ");
        sb.append(versionName);
        sb.append("_" + version + "\n\n");
        sb.append("Model:");
        sb.append(Build.MODEL);
        sb.append(",GPUModel:");
        sb.append(Preferences.getGpuModel(parentActivity));
        sb.append("");
        sb.append(Build.VERSION.RELEASE);
        sb.append(",CPU:");
        sb.append(Build.CPU_ABI);
        sb.append(",ScreenSize:");
        sb.append(parentActivity.getResources().getDisplayMetrics().widthPixels);
        sb.append("");
        sb.append(parentActivity.getResources().getDisplayMetrics().heightPixels);
        sb.append(",Screen density:");
        sb.append(parentActivity.getResources().getDisplayMetrics().densityDpi);
        sb.append(",Total Internal Space:");
        sb.append(StorageUtils.getDataTotalMb() + "");
        sb.append(",Total External Space:");
        sb.append(StorageUtils.getExternalTotalMb() + "");
        sb.append(",Free Internal Space:");
        sb.append(StorageUtils.getDataAvailableMb() + "");
        sb.append(",Free External Space:");
        sb.append(StorageUtils.getExternalAvailableMb() + "");
        sb.append(",Free Space For Saving:");
        // Free bytes are divided by 1024 twice, so the value is reported in megabytes as a float.
        sb.append(StorageUtils.getAvailableBytes(AppUtils.getAppRootDir(parentActivity)) / 1024.0f / 1024.0f + "");
        sb.append(",Total Memory:");
        sb.append(MemoryUtils.getTotalMemory());
        sb.append(",Free Memory:");
        sb.append(MemoryUtils.getFreeMemory());
        sb.append("");
        sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/octet-stream");
        String[] feedbackEmail = new String[]{FeedbackUtils.getFeedbackEmail()};
        intent.putExtra(Intent.EXTRA_EMAIL, feedbackEmail);
        title = title + " " + versionName;
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        AppLogger.logError(parentActivity.getClass().getSimpleName(), "BasicInfo=" + sb.toString());
        final ArrayList<Uri> logFileUris = AppUtils.getLogFileUris(parentActivity);
        if (!logFileUris.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logFileUris);
        }
        if (AppUtils.isGmailInstalled(parentActivity)) {
            intent.setPackage("com.google.android.gm");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Wrapping in a chooser shows the picker even when one handler is preferred, and the
        // subject doubles as the chooser title.
        parentActivity.startActivity(Intent.createChooser(intent, title));

    }

    /**
     * Null-safe close; a failing close is logged, not rethrown.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            AppLogger.logErrorWithError("Utils", "close fail ", e);
        }
    }

    /**
     * getAction is compared as a whole, including the pointer index bits, so multi-touch actions
     * such as ACTION_POINTER_DOWN fall into the default branch.
     */
    public static String getActionName(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
            default:
                return "";
        }
    }

    public static String getLocalizedWebUrl(Context mContext) {
        Locale locale = getCurrentLocale(mContext);
        String lang = locale.getLanguage();
        String url;
        // Chinese locales are split by script or region through isTraditionalChinese; any language
        // that matches none of the branches gets the default web url.
        if (StringUtils.isSameLastSegment(lang, "zh")) {
            if (isTraditionalChinese(locale))
                url = HelpUrls.getWebUrlZhHant();
            else
                url = HelpUrls.getWebUrlZhHans();
        } else if (StringUtils.isSameLastSegment(lang, "")) {
            url = HelpUrls.getWebUrlOther1();
        } else if (StringUtils.isSameLastSegment(lang, "")) {
            url = HelpUrls.getWebUrlOther2();
        } else {
            url = HelpUrls.getWebUrlDefault();
        }
        return url;
    }

    /**
     * Starts from the saved language index, overrides it from the current locale for Chinese,
     * Japanese and Korean, and maps indexes 7, 8, 10 and 11 to their help urls; any other index
     * keeps the default url. Because the saved index is kept when no override applies, a saved 10
     * with an English locale still yields the Japanese help url.
     */
    public static String getLocalizedHelpUrl(Context mContext) {

        String url = HelpUrls.getHelpUrlDefault();
        int languageIndex = Preferences.getSavedLanguageIndex(mContext);
        Locale locale = getCurrentLocale(mContext);
        String lang = locale.getLanguage();
        if (StringUtils.isSameLastSegment(lang, "zh")) {
            if (isTraditionalChinese(locale))
                languageIndex = 8;
            else
                languageIndex = 7;
        }
        if (StringUtils.isSameLastSegment(lang, "ja")) {
            languageIndex = 10;
        }

        if (StringUtils.isSameLastSegment(lang, "ko")) {
            languageIndex = 11;
        }

        if (languageIndex == 10) {
            url = HelpUrls.getHelpUrlJa();
        } else if (languageIndex == 11) {
            url = HelpUrls.getHelpUrlKo();
        } else if (languageIndex == 7) {
            url = HelpUrls.getHelpUrlZhHans();
        } else if (languageIndex == 8) {
            url = HelpUrls.getHelpUrlZhHant();
        }

        return url;

    }

    /**
     * Maps the app's language index to a Locale; 7 and 8 are simplified and traditional Chinese,
     * 10 Japanese and 11 Korean. Any index outside 0 to 20, negatives included, uses the
     * configuration locale, with a non-CN Chinese locale turned into traditional Chinese.
     */
    public static Locale getLocaleByIndex(Context context, int index) {
        Locale locale;
        switch (index) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("");
                break;
            case 2:
                locale = new Locale("", "");
                break;
            case 3:
                locale = new Locale("");
                break;
            case 4:
                locale = Locale.GERMANY;
                break;
            case 5:
                locale = new Locale("");
                break;
            case 6:
                locale = new Locale("");
                break;
            case 7:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 8:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 9:
                locale = new Locale("");
                break;
            case 10:
                locale = Locale.JAPANESE;
                break;
            case 11:
                locale = Locale.KOREAN;
                break;
            case 12:
                locale = new Locale("");
                break;
            case 13:
                locale = Locale.FRENCH;
                break;
            case 14:
                locale = new Locale("");
                break;
            case 15:
                locale = new Locale("", "");
                break;
            case 16:
                locale = new Locale("");
                break;
            case 17:
                locale = new Locale("");
                break;
            case 18:
                locale = new Locale("");
                break;
            case 19:
                locale = new Locale("");
                break;
            case 20:
                locale = new Locale("");
                break;
            default:
                locale = context.getResources().getConfiguration().locale;
                if (locale.getLanguage().equalsIgnoreCase("zh") && !locale.getCountry().equalsIgnoreCase("CN")) {
                    locale = Locale.TRADITIONAL_CHINESE;
                }
        }
        return locale;
    }

    /**
     * Finds the app language index for a locale. A Chinese locale outside CN gives 8 at once.
     * Otherwise the first index whose language and country both match wins, then the first whose
     * language alone matches. Both scans run over SupportedFormats.locales.length indexes, and 0
     * is returned when nothing matches or anything throws. For example, zh_HK gives 8 without
     * scanning.
     */
    public static int getLocaleIndex(Context context, Locale locale) {
        try {
            if (locale.getLanguage().equalsIgnoreCase("zh") && !locale.getCountry().equalsIgnoreCase("CN")) {
                return 8;
            }

            for (int i = 0; i < SupportedFormats.locales.length; i++) {
                if (getLocaleByIndex(context, i).getLanguage().equals(locale.getLanguage()) && getLocaleByIndex(context, i).getCountry().equals(locale.getCountry())) {
                    return i;
                }
            }

            for (int i = 0; i < SupportedFormats.locales.length; i++) {
                if (getLocaleByIndex(context, i).getLanguage().equals(locale.getLanguage())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Uri buildResourceIdUri(Context context, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .path(Integer.toString(resId))
                .build();
    }

    /**
     * Images are read from the anim_res/ assets folder and the JSON from
     * anim_json/<animationName>. A repeat count of -1 makes the animation loop forever, and
     * loading errors are only printed.
     */
    public static void setLottieAnimation(LottieAnimationView lottieAnimationView, String animationName) {
        try {
            lottieAnimationView.setImageAssetsFolder("anim_res/");
            lottieAnimationView.setAnimation("anim_json/" + animationName);
            lottieAnimationView.setRepeatCount(-1);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no drawable with that name exists in the app package.
     */
    public static int getDrawableId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    /**
     * Copies the text into a SpannableString and swaps every URLSpan for a URLSpanNoUnderline with
     * the same url over the same range, then sets the copy back. The replacement spans use flags
     * 0.
     */
    public static void makeUrlSpansNoUnderline(TextView textView) {
        Spannable spannable = new SpannableString(textView.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(spannable);
    }

    public static void performHapticTap(View v)
    {
        try
        {
            // VIRTUAL_KEY feedback with FLAG_IGNORE_GLOBAL_SETTING asks for the tap even when the
            // user's global haptic setting is off; failures are only printed.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps a path under the legacy or custom save folder onto the current app root folder.
     */
    public static String convertProfilePath(String path, Context mContext) {

        String rootDir = AppUtils.getVideoGuruDir(mContext);
        String customPath = Preferences.getSavePath(mContext);
        String str = "";
        // Content uris are returned unchanged because they do not live under either save folder.
        if (path.startsWith("content")) {
            AppLogger.logError("BaseProfileConfig", "error old path " + path);
            return path;
        }

        // A file uri is turned into a plain path for the prefix tests; the non-empty marker makes
        // the result be turned back into a uri at the end.
        if (path.startsWith("file")) {
            path = PathUtils.getPathFromString(path);
            str = "file";
        }

        String result = path;
        boolean match = false;
        if (!TextUtils.isEmpty(rootDir) && path.startsWith(rootDir)) {
            match = true;
        }

        if (!TextUtils.isEmpty(customPath) && path.startsWith(customPath)) {
            match = true;
        }


        if (match) {
            // String.replace removes every occurrence of the prefix, not just the leading one.
            // Example: with rootDir "<old>" and path "<old>/.sound/a.mp3", the remainder is
            // "/.sound/a.mp3".
            String tempRootDir = path.replace(rootDir, "");


            String tempCustomPath = "";
            if (!TextUtils.isEmpty(customPath)) {
                tempCustomPath = path.replace(customPath, "");
            }

            // When both prefixes were removed, the shorter remainder, which comes from the longer
            // matching prefix, is kept. If only the custom save path matched, its remainder
            // replaces the unchanged full path left by the rootDir replace.
            if (!TextUtils.isEmpty(tempCustomPath)) {
                if (tempRootDir.length() > tempCustomPath.length()) {
                    tempRootDir = tempCustomPath;
                }

            }


            // The remainder is placed under the current app root, so "<old>/.sound/a.mp3" becomes
            // getAppRootDir plus "/.sound/a.mp3".
            String newPath = AppUtils.getAppRootDir(mContext) + tempRootDir;
            if (!TextUtils.isEmpty(str)) {
                newPath = PathUtils.getUriFromPath(newPath).toString();
            }
            result = newPath;
        }
        return result;
    }

    /**
     * Buckets the value at the boundaries 15, 30, 60, 300, 600, 1800, 3600 and 7200. Exactly 15
     * has its own bucket separate from values below it, and the upper bounds are inclusive, so 30
     * falls in the bucket that ends at 30.
     */
    public static String getDurationLabel(int duration) {
        String label = "";
        if (duration < 15) {
            label = "";
        } else if (duration == 15) {
            label = "";
        } else if (duration <= 30) {
            label = "";
        } else if (duration <= 60) {
            label = "";
        } else if (duration <= 5 * 60) {
            label = "";
        } else if (duration <= 10 * 60) {
            label = "";
        } else if (duration <= 30 * 60) {
            label = "";
        } else if (duration <= 60 * 60) {
            label = "";
        } else if (duration <= 120 * 60) {
            label = "";
        } else {
            label = "";
        }
        return label;
    }

    /**
     * Picks a label for each listed code, with a default for the rest.
     */
    public static String getCodeLabel(int type) {
        String label = "";
        switch (type) {
            case 0:
                label = "";
                break;
            case 1:
                label = "";
                break;
            case 2:
                label = "";
                break;
            case 3:
                label = "";
                break;
            case 256:
                label = "";
                break;
            case 257:
                label = "";
                break;
            case 258:
                label = "";
                break;
            case 259:
                label = "";
                break;
            case 260:
                label = "";
                break;
            case 261:
                label = "";
                break;
            case 262:
                label = "";
                break;
            case 512:
                label = "";
                break;
            case 513:
                label = "";
                break;
            case 514:
                label = "";
                break;
            case 515:
                label = "";
                break;
            case 516:
                label = "";
                break;
            case 517:
                label = "";
                break;
            case 518:
                label = "";
                break;
            case 768:
                label = "";
                break;
            case 769:
                label = "";
                break;
            case 770:
                label = "";
                break;
            case 771:
                label = "";
                break;
            case 772:
                label = "";
                break;
            case 773:
                label = "";
                break;
            case 4096:
                label = "";
                break;
            case 4097:
                label = "";
                break;
            case 4098:
                label = "";
                break;
            case 4099:
                label = "";
                break;
            case 4100:
                label = "";
                break;
            case 4101:
                label = "";
                break;
            case 4102:
                label = "";
                break;
            case 4103:
                label = "";
                break;
            case 4106:
                label = "";
                break;
            case 4107:
                label = "";
                break;
            case 4108:
                label = "";
                break;
            case 4109:
                label = "";
                break;
            case 4110:
                label = "";
                break;
            case 4352:
                label = "";
                break;
            case 4353:
                label = "";
                break;
            case 4354:
                label = "";
                break;
            case 4355:
                label = "";
                break;
            case 4356:
                label = "";
                break;
            case 4357:
                label = "";
                break;
            case 4358:
                label = "";
                break;
            case 4608:
                label = "";
                break;
            case 4609:
                label = "";
                break;
            case 4610:
                label = "";
                break;
            case 4611:
                label = "";
                break;
            case 4864:
                label = "";
                break;
            case 4865:
                label = "";
                break;
            case 4866:
                label = "";
                break;
            case 4867:
                label = "";
                break;
            case 4868:
                label = "";
                break;
            case 4869:
                label = "";
                break;
            default:
                label = "";
                break;
        }


        // The numeric code is always appended after an underscore, so every code, listed or not,
        // produces a distinct result.
        return label + "_" + type;
    }

    public static boolean isStringAccepted(String str) {
        return true;
    }

    public static boolean isStringAllowed(String str) {
        return true;
    }
}
