/*
 * Assembles a Retrofit instance from a context, base URL and cache folder set through chained
 * setters; build() creates a new OkHttp client and Gson mapper on each call. Requests go through a
 * call factory that can swap the base URL per type, looked up in a static list shared by every
 * builder. with() and setBaseUrl() must run before build().
 */
package com.jalralin.libhttputil.retrofit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalralin.libhttputil.api.CallFactoryProxy;
import com.jalralin.libhttputil.api.HttpCacheInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {
    /**
     * Shared by all builder instances and never cleared; each entry is a one-pair map added by
     * addNewBaseUrls.
     */
    private static List<Map<String,String>> mNewBaseUrls = new ArrayList<>();

    private String mBaseUrl;
    private Context mContext;
    /**
     * Folder under the app's external cache directory, overridable through setCacheDir.
     */
    private String mCacheDir = "retrofit";

    private OkHttpClient createHttpClient() {
        File httpCacheDir = new File(mContext.getExternalCacheDir(), mCacheDir);
        Dispatcher dispatcher = new Dispatcher();
        // Caps concurrent requests at six; further calls wait in the dispatcher queue.
        dispatcher.setMaxRequests(6);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(dispatcher);
        builder.connectTimeout(50L, TimeUnit.SECONDS);
        builder.readTimeout(50L, TimeUnit.SECONDS);
        builder.writeTimeout(50L, TimeUnit.SECONDS);
        builder.addInterceptor(new HttpCacheInterceptor(mContext));
        builder.addNetworkInterceptor(new HttpCacheInterceptor(mContext));
        builder.retryOnConnectionFailure(true);
        // 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
        builder.cache(new Cache(httpCacheDir, 20 * 1024 * 1024L));

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies are logged only in debuggable builds; otherwise logging is off.
        boolean debuggable = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    public RetrofitBuilder with(Context context) {
        mContext = context;
        return this;
    }

    public RetrofitBuilder setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    public RetrofitBuilder setCacheDir(String cacheDir) {
        mCacheDir = cacheDir;
        return this;
    }

    public Retrofit build() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd hh:mm:ss");
        builder.serializeNulls();
        Gson jsonMapper = builder.create();

        OkHttpClient httpClient = createHttpClient();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a null or unparsable base URL here.
        retrofitBuilder.baseUrl(mBaseUrl);
        retrofitBuilder.client(httpClient);
        CallFactoryProxy callFactory = new CallFactoryProxy(httpClient) {
            @Nullable
            @Override
            protected HttpUrl getNewUrl(String type, Request request) {
                if (!TextUtils.isEmpty(type)) {
                    String newBaseUrl = getNewBaseUrl(type);
                    // No base url registered for this type: keep the original url
                    if (newBaseUrl == null || mBaseUrl == null) {
                        return null;
                    }
                    HttpUrl httpUrl = HttpUrl.parse(request.url().toString().replace(
                            mBaseUrl, newBaseUrl));
                    return httpUrl;
                }
                return null;
            }
        };

        retrofitBuilder.callFactory(callFactory);
        // Retrofit tries call adapter factories in the order added and uses the first that handles
        // the return type, so this order sets priority.
        retrofitBuilder.addCallAdapterFactory(CallAdapterFactory.INSTANCE);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(jsonMapper));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addCallAdapterFactory(DownloadCallAdapterFactory.INSTANCE);
        return retrofitBuilder.build();
    }

    /**
     * Scans in insertion order and returns the first match, so after adding ("a","x") then
     * ("a","y"), type "a" resolves to "x"; null when nothing matches.
     */
    private String getNewBaseUrl(String type) {
        if (mNewBaseUrls != null && mNewBaseUrls.size() > 0) {
            for (int i = 0; i < mNewBaseUrls.size(); i++) {
                Map<String, String> stringStringMap = mNewBaseUrls.get(i);
                if (stringStringMap.containsKey(type)) {
                    return stringStringMap.get(type);
                }
            }
        }
        return null;
    }

    /**
     * Appends rather than replaces, so a repeated key stays shadowed by its earlier entry.
     */
    public RetrofitBuilder addNewBaseUrls(String headValue,String newBaseUrl) {
        if(mNewBaseUrls!=null){
            HashMap<String, String> baseUrl = new HashMap<>();
            baseUrl.put(headValue,newBaseUrl);
            mNewBaseUrls.add(baseUrl);
        }
        return this;
    }
}
