package com.jalralin.instashot;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The app's file provider (registered in the manifest): content Uris for the app's files, to share
 * them with other apps.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
