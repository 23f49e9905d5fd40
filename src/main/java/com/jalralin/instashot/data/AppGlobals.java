package com.jalralin.instashot.data;

import android.app.Activity;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide values shared between screens. Nothing here is persisted.
 */
public class AppGlobals {
    /**
     * Where the file being picked comes from. Reset to None when no picker can be started.
     */
    public enum FileSource {
        None
    }

    public static FileSource fileSource = FileSource.None;

    /**
     * The editor's render area in pixels. The edit screen sets it; new items are laid out
     * against its size.
     */
    public static final Rect renderRect = new Rect();

    /**
     * The shorter and longer screen side in pixels; 0 until measured.
     */
    public static int screenMinSize;
    public static int screenMaxSize;

    /**
     * Key of the store item whose download was started last.
     */
    public static String currentDownloadKey;

    /**
     * Set when a share intent was started, with the activity that started it.
     */
    public static boolean shareLaunched;
    public static Activity shareActivity;

    /**
     * Code of the last file copy failure, kept for diagnostics.
     */
    public static final AtomicInteger lastErrorCode = new AtomicInteger();
}
