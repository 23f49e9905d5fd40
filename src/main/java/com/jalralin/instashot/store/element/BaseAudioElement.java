package com.jalralin.instashot.store.element;

import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;

/**
 * What a store track and a store sound effect have in common: the track details and whether the
 * file is a store download (online) that is not on this device yet.
 */
public abstract class BaseAudioElement extends StoreElement {
    public String album;
    public String artist;
    public String preview;
    public String duration;
    public String nameFormat;
    public boolean copyright;
    public String musician;

    /**
     * True when source names a store file rather than a file on this device.
     */
    boolean isOnlineSource() {
        return !TextUtils.isEmpty(source) && !source.startsWith("/") && !source.startsWith("file:")
                && !source.startsWith("asset:");
    }

    public boolean needsDownload() {
        return isOnlineSource() && !FileUtils.isFileExists(getFilePath());
    }
}
