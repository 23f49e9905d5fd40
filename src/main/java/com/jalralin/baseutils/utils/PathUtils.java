/*
 * Maps between file paths, Uris and open streams or file descriptors for app media, choosing
 * between direct file access and MediaStore content Uris. Lookups run in a fixed order: the shared
 * uriCache, then a MediaStore query on the DATA column (images, video or audio depending on the
 * caller), then a file Uri for app-directory paths, and in the create paths an inserted MediaStore
 * row. isScopedStorageEnabled returns false as written, so the public methods take their
 * plain-file branches. Failures are printed and reported as null, -1 or an empty string rather
 * than thrown.
 */
package com.jalralin.baseutils.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class PathUtils {

    /**
     * Shared by all threads, with keys sorted by path. Only cacheUri writes to it, and it refuses
     * null Uris, which lets getCachedPath call toString on every value.
     */
    private static final Map<String, Uri> uriCache = Collections.synchronizedMap(new TreeMap<String, Uri>());

    /**
     * Picks internal files storage when asked to, when there is no external files directory, or
     * when external storage is not mounted. Otherwise it uses the app-specific external files
     * directory.
     */
    public static String getBasePath(Context context, boolean internalStorage) {
        String state = Environment.getExternalStorageState();
        //内部空间(仅APP可见，卸载就消失)
        File internalFile = context.getFilesDir(); // "/data/user/0/packagename/files"
        File externalFile = context.getExternalFilesDir(""); //"/storage/emulated/0/Android/data/packagename/files"
        String saveDir;
        if (internalStorage || externalFile == null || !state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            saveDir = internalFile.getAbsolutePath();
        } else {
            saveDir = externalFile.getAbsolutePath();
        }
        return saveDir;
    }

    /**
     * Builds <root>/Video.Guru, where root is the saveRootPath preference or, if that is unset or
     * empty, the app base directory.
     */
    public static String getVideoDirectory(Context context) {
        String saveDir = getSaveRootPath(context);
        if (TextUtils.isEmpty(saveDir)) {
            saveDir = getAppBaseDirectory(context);
        }
        final String IMAGE_PATH = saveDir + File.separator + "Video.Guru";
        File dirFile = new File(IMAGE_PATH);
        // A plain file with the folder's name would block mkdirs, so it is removed first.
        if (dirFile.exists() && !dirFile.isDirectory()) {
            dirFile.delete();
        }

        if (FileUtils.isFileExists(IMAGE_PATH)) {
            return IMAGE_PATH;
        }

        // mkdirs is retried once if the first call fails and no directory appeared meanwhile. The
        // path is returned whether or not creation succeeded, so callers cannot rely on the folder
        // existing.
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                if (!dirFile.isDirectory()) {
                    boolean r = dirFile.mkdirs();
                    if (!r) {
                        dirFile.isDirectory();
                    }
                }
            }
        }
        return IMAGE_PATH;
    }

    public static String getSaveRootPath(Context context) {
        String rootPath;
        SharedPreferences preferences = getPreferences(context);
        rootPath = preferences.getString("saveRootPath", null);

        return rootPath;
    }


    /**
     * Returns null if the lookup throws with both the given context and its application context.
     */
    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences("Video.Guru", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            // retry with the application context
            context = context.getApplicationContext();
            try {
                preferences = context.getSharedPreferences("Video.Guru", Context.MODE_PRIVATE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return preferences;
    }

    /**
     * Paths inside the app's own files directories become file Uris directly; any other path goes
     * through resolveUri's MediaStore lookups.
     */
    public static Uri getVideoUri(Context context, String filePath) {
        if (isInAppDirectory(context, filePath)) {
            return PathUtils.getUriFromPath(filePath);
        }
        return PathUtils.resolveUri(context, filePath);
    }

    /**
     * Finds the audio row whose DATA column equals the path exactly and appends its _ID to
     * EXTERNAL_CONTENT_URI, so a row with _ID 42 gives that collection Uri with /42 added. Returns
     * null when no row matches. Once a cursor is obtained, it is closed in every case.
     */
    private static Uri queryAudioUri(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        Uri uri = null;
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                if (columnIndex >= 0) {
                    int rowId = cursor.getInt(columnIndex);
                    uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId + "");
                }
            }
            // cacheUri ignores a null Uri, so a miss is not cached and the next call queries
            // again.
            cacheUri(path, uri);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return uri;
    }

    /**
     * For in-app paths this ends in getVideoUri's file branch, so the result is a file Uri; for
     * any other path it is null.
     */
    private static Uri getAppFileUri(Context context, String path) {
        if (isInAppDirectory(context, path)) {
            return getVideoUri(context, path);
        }
        return null;
    }

    @Keep
    public static int getVideoFileDescriptor(Context context, String path, String mode) {
        if (context == null || TextUtils.isEmpty(path)) {
            return -1;
        }
        if (TextUtils.isEmpty(mode)) {
            mode = "r";
        }
        // Maps the mode string to flags: "r" gives read-only, "w" adds read-write and create, so
        // "rw" ORs all three. A mode with neither letter leaves 0.
        int fdMode = 0;
        if (mode.contains("r")) {
            fdMode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("w")) {
            fdMode |= ParcelFileDescriptor.MODE_READ_WRITE |
                    ParcelFileDescriptor.MODE_CREATE;
        }
        ParcelFileDescriptor parcelFd = null;
        try {
            Uri uri = getOrCreateUri(context, path);
            if (uri == null) {
                uri = getUri(context, path);
            }
            // File Uris, and the case where nothing resolved, are opened straight from the path
            // with the computed flags. Content Uris go to the ContentResolver with the original
            // mode string instead.
            if (uri == null || (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE))) {
                parcelFd = ParcelFileDescriptor.open(new File(path), fdMode);
            } else {
                parcelFd = context.getContentResolver().openFileDescriptor(uri, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parcelFd != null) {
            // detachFd hands the descriptor to the caller, and the ParcelFileDescriptor no longer
            // closes it.
            return parcelFd.detachFd();
        }
        return -1;
    }


    /**
     * Same lookup as queryAudioUri but against the images collection, and the cache is written
     * only when a row was found.
     */
    private static Uri queryImageUri(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor == null) {
            return null;
        }

        Uri uri = null;
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (columnIndex >= 0) {
                    int rowId = cursor.getInt(columnIndex);
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowId + "");
                }
                cacheUri(path, uri);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return uri;
    }

    /**
     * Returns null when context is null or the file cannot be opened; the caller closes a non-null
     * stream. The scoped branch tries an app file Uri, then the cache, then an image query.
     */
    public static InputStream openInputStream(Context context, String filePath) {
        InputStream is = null;
        if (context == null) {
            return is;
        }

        if (PathUtils.isScopedStorageEnabled(context)) {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                Uri uri = PathUtils.getAppFileUri(context, filePath);
                if (uri == null) {
                    uri = PathUtils.getCachedUri(filePath);
                }
                if (uri == null) {
                    uri = PathUtils.queryImageUri(context, filePath);
                }
                if (uri != null) {
                    is = contentResolver.openInputStream(uri);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                is = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * After a video query miss it falls back to a file Uri for in-app paths, so a non-null result
     * is not always a content Uri.
     */
    private static Uri queryVideoUri(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        Uri uri = null;
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                if (columnIndex >= 0) {
                    int rowId = cursor.getInt(columnIndex);
                    uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rowId + "");
                }
                cacheUri(path, uri);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        if (uri == null) {
            return getAppFileUri(context, path);
        }
        return uri;
    }


    /**
     * Returns null when no video Uri resolves or the open fails. The caller closes the result.
     */
    public static ParcelFileDescriptor openVideoFileDescriptor(Context context, String path) {
        if (context == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Uri uri = queryVideoUri(context, path);
            if (uri == null) {
                return null;
            }

            return contentResolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches only images in the scoped branch. Outside scoped storage it returns a file Uri
     * without checking that the file exists.
     */
    public static Uri getMediaUri(Context context, String path) {
        if (PathUtils.isScopedStorageEnabled(context)) {
            Uri uri = getCachedUri(path);
            if (uri == null) {
                uri = queryImageUri(context, path);
            }
            if (uri == null) {
                return getAppFileUri(context, path);
            }
            return uri;
        }
        return PathUtils.getUriFromPath(path);
    }

    /**
     * The lookups come before getOrCreateUri because that step can create an empty file or a
     * MediaStore row.
     */
    private static Uri resolveUri(Context context, String path) {
        Uri uri = getMediaUri(context, path);
        if (uri != null) {
            return uri;
        }
        uri = getOrCreateUri(context, path);
        if (uri != null) {
            return uri;
        }
        return getUri(context, path);
    }


    /**
     * Not a pure lookup. In the plain-file branch it creates missing parent folders and an empty
     * file at the path before returning its file Uri; in the scoped branch it may insert a new
     * video row.
     */
    public static Uri getOrCreateUri(Context context, String path) {
        Uri uri;
        if (PathUtils.isScopedStorageEnabled(context)) {
            uri = getCachedUri(path);
            if (uri == null) {
                uri = queryVideoUri(context, path);
            }
            if (uri == null) {
                uri = insertVideoUri(context, path);
                if (uri == null) {
                    uri = getAppFileUri(context, path);
                }
            }
        } else {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            uri = getUriFromPath(path);
        }

        return uri;
    }

    private static Uri getCachedUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return uriCache.get(path);
    }

    /**
     * File and scheme-less Uris give their path part. Content Uris try the uriCache reverse
     * lookup, then the DATA column of the first row. A content Uri that neither resolves ends as
     * an empty string, since resultPath keeps getCachedPath's empty result, and any other scheme
     * gives null.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String resultPath = null;
        if (scheme == null) {
            resultPath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            resultPath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            resultPath = getCachedPath(uri);
            if (!TextUtils.isEmpty(resultPath)) {
                return resultPath;
            }

            Cursor cursor = null;
            try {
                String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME};
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // On an empty cursor getString throws, and the catch leaves resultPath as the
                    // empty cache result.
                    cursor.moveToFirst();
                    resultPath = cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultPath;
    }

    /**
     * The context is not consulted; the answer comes from shouldUseScopedStorage alone.
     */
    public static boolean isScopedStorageEnabled(Context context) {
        return shouldUseScopedStorage();
    }

    /**
     * Returns false, so every branch guarded by isScopedStorageEnabled takes its plain-file route.
     */
    private static boolean shouldUseScopedStorage() {
        return false;
    }


    /**
     * Creates parent folders, and also the empty file unless DeviceUtils reports scoped storage,
     * then inserts a video row whose DATA is the path. On Android Q and later the row also gets
     * RELATIVE_PATH Movies/Video.Guru. Returns the Uri from insert, which may be null.
     */
    public static Uri insertVideoUri(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!DeviceUtils.isScopedStorage() && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Object newUri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.Media.DATA, path);
        if (DeviceUtils.isAndroidQOrLater()) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "Video.Guru");
        }
        newUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert((Uri) newUri, values);
    }

    /**
     * Makes the same choice as getBasePath(context, false).
     */
    private static String getAppBaseDirectory(Context context) {
        String state = Environment.getExternalStorageState();
        //内部空间(仅APP可见，卸载就消失)
        File internalFile = context.getFilesDir(); // "/data/user/0/packagename/files"
        File externalFile = context.getExternalFilesDir(""); //"/storage/emulated/0/Android/data/packagename/files"
        String saveDir;
        if (externalFile == null || !state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            saveDir = internalFile.getAbsolutePath();
        } else {
            saveDir = externalFile.getAbsolutePath();
        }
        return saveDir;
    }

    public static String getPathFromString(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return "";
        }
        Uri uri = Uri.parse(uriString);
        return getPathFromUri(uri);
    }

    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        String resultPath = null;
        if (scheme == null) {
            resultPath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            resultPath = uri.getPath();
        }
        return resultPath;
    }

    /**
     * Returns null on a null argument or when the resolver cannot open the Uri; the caller must
     * close a returned stream.
     */
    public static OutputStream openOutputStream(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        OutputStream outputStream = null;
        try {
            outputStream = contentResolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return PathUtils.getFilePath(context, uri);
    }

    /**
     * Outside scoped storage it decodes the path directly. Otherwise it decodes from
     * openInputStream and closes that stream, returning null when nothing could be opened or
     * decoded.
     */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options options) {
        if (context == null) {
            return null;
        }
        if (!PathUtils.isScopedStorageEnabled(context)) {
            return BitmapFactory.decodeFile(path, options);
        }

        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = PathUtils.openInputStream(context, path);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * A plain string prefix test, so it compares characters and not path segments. The external
     * files directory is checked first.
     */
    public static boolean isInAppDirectory(Context context, String filePath) {
        File filesDir = context.getFilesDir();
        File externalFile = context.getExternalFilesDir("");
        if (externalFile != null && filePath.startsWith(externalFile.getAbsolutePath())) {
            return true;
        }
        return filesDir != null && filePath.startsWith(filesDir.getAbsolutePath());
    }

    public static Uri insertImageUri(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!DeviceUtils.isScopedStorage() && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri imageUri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.DATA, path);
        if (DeviceUtils.isAndroidQOrLater()) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Video.Guru");
        }
        imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        uri = context.getContentResolver().insert(imageUri, values);
        return uri;
    }


    /**
     * A linear scan under the map's own lock, which Collections.synchronizedMap requires for
     * iteration. The first key whose Uri string matches ignoring case wins, and a miss returns an
     * empty string.
     */
    private static String getCachedPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        synchronized (uriCache) {
            for (Map.Entry<String, Uri> entry : uriCache.entrySet()) {
                final Uri cachedUri = entry.getValue();
                if (cachedUri.toString().equalsIgnoreCase(uri.toString())) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    public static Uri getUriFromPath(String filePath) {
        return getUriFromFile(new File(filePath));
    }

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }

    /**
     * Skips empty paths and null Uris; a later result for the same path replaces the earlier one.
     */
    private static void cacheUri(String path, Uri uri) {
        if (!TextUtils.isEmpty(path) && uri != null) {
            uriCache.put(path, uri);
        }
    }

    /**
     * Same order as getMediaUri, but it searches audio rows.
     */
    public static Uri getUri(Context context, String path) {
        if (PathUtils.isScopedStorageEnabled(context)) {
            Uri uri = getCachedUri(path);
            if (uri == null) {
                uri = queryAudioUri(context, path);
            }
            if (uri == null) {
                return getAppFileUri(context, path);
            }

            return uri;
        }
        return PathUtils.getUriFromPath(path);
    }

    /**
     * Returns a raw descriptor owned by the caller, or -1 when the Uri cannot be opened.
     */
    public static int openFileDescriptorFromUri(Context context, Uri uri, String mode) {
        if (context == null || uri == null) {
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, mode);
            if (parcelFileDescriptor == null) {
                return -1;
            }
            return parcelFileDescriptor.detachFd();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
