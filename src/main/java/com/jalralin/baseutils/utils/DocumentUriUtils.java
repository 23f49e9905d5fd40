/*
 * Thin wrappers over DocumentsContract for recognising document URIs and reading their document
 * id.
 */
package com.jalralin.baseutils.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

/**
 * Uri类
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentUriUtils {
    /**
     * The SDK check short-circuits, so before KitKat this returns false without calling
     * DocumentsContract.
     */
    public static boolean isDocumentUri(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri);
    }

    /**
     * Unlike isDocumentUri, this does no SDK check of its own.
     */
    public static String getDocumentId(Uri uri) {
        return DocumentsContract.getDocumentId(uri);
    }
}
