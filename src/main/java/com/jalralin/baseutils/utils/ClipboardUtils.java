/*
 * Puts non-empty text on the system clipboard as an unlabeled plain-text clip. Null or empty text,
 * or a missing clipboard service, leaves the clipboard unchanged.
 */
package com.jalralin.baseutils.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            if (clip != null &&  clipboardManager != null) {
                clipboardManager.setPrimaryClip(clip);
            }
        }
    }
}
