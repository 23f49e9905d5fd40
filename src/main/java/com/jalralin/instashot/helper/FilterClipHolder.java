package com.jalralin.instashot.helper;

/**
 * The pack of the filter being closed in the filter panel, read by its unlock check.
 */
public class FilterClipHolder {
    public static String clip;

    private FilterClipHolder() {
    }
}
