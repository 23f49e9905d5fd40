/*
 * Fills one Bundle through chained put calls that each return this builder. build hands out that
 * same Bundle rather than a copy, so puts made after build still change it.
 */
package com.jalralin.baseutils.utils;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Fills a Bundle with chained calls. put picks the Bundle method from the value's type.
 */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * An int argument given to put picks the int overload, not this long one.
     */
    public BundleBuilder put(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder put(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder put(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    /**
     * Each putX method forwards to the put overload for its parameter type. A later put under the
     * same key replaces the earlier value, whatever its type.
     */
    public BundleBuilder putString(String key, String value) {
        return put(key, value);
    }

    public BundleBuilder putInt(String key, int value) {
        return put(key, value);
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        return put(key, value);
    }

    public Bundle build() {
        return bundle;
    }
}
