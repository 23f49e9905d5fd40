/*
 * Static shortcuts to the Glide singleton and to a request manager cast as GlideRequests; that
 * cast succeeds only when Glide returns that subclass for the context.
 */
package com.jalralin.instashot;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideUtils {

    @NonNull
    public static Glide getRequestManager(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static GlideRequests getGlideRequests(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
