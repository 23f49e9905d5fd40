/*
 * Holds one public android Uri, passed at construction and reassignable.
 */
package com.jalralin.event;

import android.net.Uri;

public class UriHolder {
    public Uri uri;

    public UriHolder(Uri uri) {
        this.uri = uri;
    }
}
