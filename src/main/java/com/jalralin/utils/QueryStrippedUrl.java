package com.jalralin.utils;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * getCacheKey() gives the URL without its query, e.g. "a/b.jpg?t=1" becomes "a/b.jpg".
 */
public class QueryStrippedUrl extends GlideUrl {
    private String url;

    public QueryStrippedUrl(String url) {
        super(url);
        this.url = url;
    }

    // Drops the query part of the URL
    @Override
    public String getCacheKey() {
        if (!TextUtils.isEmpty(this.url) && this.url.contains("?")) {
            String[] parts = this.url.split("\\?");
            // A URL that is just "?" splits to an empty array, so the full URL is returned.
            if (parts.length > 0) {
                return parts[0];
            }
        }

        return this.url;
    }
}
