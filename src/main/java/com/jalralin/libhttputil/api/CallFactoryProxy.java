package com.jalralin.libhttputil.api;

import androidx.annotation.Nullable;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * CallFactoryProxy base url.
 */
public abstract class CallFactoryProxy implements Call.Factory {
    /**
     * The Url.
     */
    private static final String NAME_BASE_URL = "BaseUrlName";
    /**
     * The Delegate.
     */
    private final Call.Factory delegate;

    /**
     * The delegate performs every call, whether rewritten or not.
     */
    public CallFactoryProxy(Call.Factory delegate) {
        this.delegate = delegate;
    }

    /**
     * Gets new url.
     *
     * @param url     the url
     * @param request the request
     * @return the new url
     */
    @Nullable
    protected abstract HttpUrl getNewUrl(String url, Request request);

    @Override
    public Call newCall(Request request) {
        String url = request.header(NAME_BASE_URL);
        // The request is rebuilt only when it has a BaseUrlName value and getNewUrl returns
        // non-null. Otherwise it passes through unchanged.
        if (url != null) {
            HttpUrl newUrl = getNewUrl(url, request);
            if (newUrl != null) {
                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.url(newUrl);
                request = requestBuilder.build();
            }
        }
        return delegate.newCall(request);
    }
}
