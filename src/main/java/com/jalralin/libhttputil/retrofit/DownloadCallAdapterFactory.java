/*
 * Adapter factory, used through INSTANCE, that matches methods returning DownloadCall and wraps
 * their retrofit2.Call in a DownloadCall.
 */
package com.jalralin.libhttputil.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets service methods return DownloadCall&lt;T&gt;: the body is fetched raw and the callback turns
 * it into T.
 */
public final class DownloadCallAdapterFactory extends CallAdapter.Factory {
    public static final DownloadCallAdapterFactory INSTANCE = new DownloadCallAdapterFactory();

    private DownloadCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null lets Retrofit try its other adapter factories.
        if (getRawType(returnType) != DownloadCall.class) {
            return null;
        }
        return new CallAdapter<ResponseBody, DownloadCall<Object>>() {
            @Override
            public Type responseType() {
                // The body type is always ResponseBody whatever DownloadCall's type argument, so
                // Retrofit's built-in converter passes the raw body on and
                // DownloadCallback.convert does the parsing.
                return ResponseBody.class;
            }

            @Override
            public DownloadCall<Object> adapt(retrofit2.Call<ResponseBody> call) {
                return new DownloadCall<>(call);
            }
        };
    }
}
