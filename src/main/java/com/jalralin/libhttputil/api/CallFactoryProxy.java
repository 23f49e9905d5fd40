package com.jalralin.libhttputil.api;

import androidx.annotation.Nullable;

import i.a0;
import i.e_2;
import i.t;

/**
 * CallFactoryProxy base url.
 */
public abstract class CallFactoryProxy implements e_2.a {
    /**
     * The Url.
     */
    private static final String NAME_BASE_URL = "BaseUrlName";
    /**
     * The Delegate.
     */
    private final e_2.a delegate;

    /**
     * The delegate performs every call, whether rewritten or not.
     */
    public CallFactoryProxy(e_2.a delegate) {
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
    protected abstract t getNewUrl(String url, a0 request);

    @Override
    public e_2 newCall(a0 request) {
        String url = request.a(NAME_BASE_URL);
        // The request is rebuilt only when it has a BaseUrlName value and getNewUrl returns
        // non-null. Otherwise it passes through unchanged.
        if (url != null) {
            t newUrl = getNewUrl(url, request);
            if (newUrl != null) {
                a0.a requestBuilder = request.f();
                requestBuilder.a(newUrl);
                request = requestBuilder.a();
            }
        }
        return delegate.newCall(request);
    }
}
