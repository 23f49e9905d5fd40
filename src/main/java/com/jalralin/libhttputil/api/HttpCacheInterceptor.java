package com.jalralin.libhttputil.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * HttpCacheInterceptor.
 */
public class HttpCacheInterceptor implements Interceptor {

    /**
     * The M context.
     */
    private Context mContext;

    /**
     * Instantiates a new Http cache interceptor.
     *
     * @param context the context
     */
    public HttpCacheInterceptor(Context context) {

        this.mContext = context;
    }

    /**
     * Is connected boolean.
     *
     * @return the boolean
     */
    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        // Returns false when the connectivity service or an active network is missing.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Gets current user agent.
     *
     * @return the user-agent string for requests
     */
    public String getUserAgent() {
        StringBuilder result = new StringBuilder();
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String applicationVersion = packageInfo.versionName;//获取版本号

            result.append(applicationVersion);
            // The result takes the form version/release/model.
            result.append("/" + Build.VERSION.RELEASE);//系统版本号
            result.append("/" + Build.MODEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        result.toString();
        // Every character outside printable ASCII 0x20 to 0x7E becomes '?', because OkHttp rejects
        // non-ASCII header values; a model name containing "é" gets "?" in its place.
        return  result.toString().replaceAll("[^\\x20-\\x7E]", "?");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.header("User-Agent", getUserAgent());
        Request request;
        if (!isConnected()) {
            // FORCE_CACHE lets OkHttp answer only from the cache, so offline requests without a
            // stored entry never reach the network.
            requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
            request = requestBuilder.build();
        } else {
            request = requestBuilder.build();
        }
        Response response = chain.proceed(request);
        // The state is read again, so it can differ from the check before the request if the
        // network changed during the call.
        if (!isConnected()) {
            String cacheControl = request.cacheControl().toString();
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.header("Cache-Control", cacheControl);
            responseBuilder.removeHeader("Pragma");
            response = responseBuilder.build();
        } else {
            Response.Builder responseBuilder = response.newBuilder();
            // 有网络时也只读取本地缓存，缓存最长过期时间为四周
            responseBuilder.header("Cache-Control", "public, only-if-cached," + " max-stale=" + 4 * 7 * 24 * 60 * 60 + "");
            responseBuilder.removeHeader("Pragma");
            response = responseBuilder.build();
        }
        return response;
    }
}
