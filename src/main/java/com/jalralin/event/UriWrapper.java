/*
 * Wraps one public Uri reference given when the object is built.
 */
package com.jalralin.event;

import android.net.Uri;

public class UriWrapper {
    public Uri uri;

    public UriWrapper(Uri uri) {
        this.uri = uri;
    }
}
