/*
 * Pairs an android Uri with a MediaClip, both public and set at construction.
 */
package com.jalralin.event;

import android.net.Uri;

import com.jalralin.instashot.common.MediaClip;

public class UriItemPair {
    public Uri uri;
    public MediaClip item;

    public UriItemPair(Uri uri, MediaClip item) {
        this.uri = uri;
        this.item = item;
    }
}
