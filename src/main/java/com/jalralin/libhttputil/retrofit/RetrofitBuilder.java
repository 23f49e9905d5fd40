package com.jalralin.libhttputil.retrofit;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalralin.libhttputil.api.CallFactoryProxy;
import com.jalralin.libhttputil.interceptor.HttpCacheInterceptor;

import e.g.d.f_2;
import e.g.d.g_2;

import i.a0;
import i.c_2;
import i.h0.a;
import i.n_2;
import i.t;
import i.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import m.s;
import m.x.a.h_2;

public class RetrofitBuilder {
    /**
     * Static, so every builder shares these mappings, and each addNewBaseUrls call appends another
     * one-entry map that is never removed.
     */
    private static List<Map<String,String>> mNewBaseUrls = new ArrayList<>();

    private String mBaseUrl;
    private Context mContext;
    private String mCacheDir = "retrofit";

    private x createHttpClient() {
        // with() must be called before build(), or mContext is null here and this call throws.
        // mCacheDir is a child of the external cache directory.
        File httpCacheDir = new File(mContext.getExternalCacheDir(), mCacheDir);
        n_2 connectionPool = new n_2();
        connectionPool.a(6);
        final x.b_2 builder = new x.b_2();
        builder.a(connectionPool);
        builder.b(50L, TimeUnit.SECONDS);
        builder.c(50L, TimeUnit.SECONDS);
        builder.d(50L, TimeUnit.SECONDS);
        builder.a(new HttpCacheInterceptor(mContext));
        builder.b(new HttpCacheInterceptor(mContext));
        builder.a(true);
        // 20 * 1024 * 1024L = 20,971,520. The L suffix makes the product a long.
        builder.a(new c_2(httpCacheDir, 20 * 1024 * 1024L));

        a loggingInterceptor = new a();
        loggingInterceptor.a(a.a_2.BODY);
        builder.a(loggingInterceptor);
        return builder.a();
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

    public s build() {
        g_2 builder = new g_2();
        builder.a("yyyy-MM-dd hh:mm:ss");
        builder.b();
        f_2 jsonMapper = builder.a();

        x httpClient = createHttpClient();
        s.b_2 retrofitBuilder = new s.b_2();
        retrofitBuilder.a(mBaseUrl);
        retrofitBuilder.a(httpClient);
        CallFactoryProxy callFactory = new CallFactoryProxy(httpClient) {
            @Nullable
            @Override
            protected t getNewUrl(String type, a0 request) {
                // A null or empty type means no redirection, so null is returned.
                if (!TextUtils.isEmpty(type)) {
                    String newBaseUrl = getNewBaseUrl(type);
                    // No base url registered for this type: keep the original url
                    if (newBaseUrl == null || mBaseUrl == null) {
                        return null;
                    }
                    // Replaces every occurrence of mBaseUrl in the full request URL string. A URL
                    // that does not contain it comes back with the same text.
                    t httpUrl = t.d(request.g().toString().replace(
                            mBaseUrl, newBaseUrl));
                    return httpUrl;
                }
                return null;
            }
        };

        retrofitBuilder.a(callFactory);
        retrofitBuilder.a(CallAdapterFactory.INSTANCE);
        retrofitBuilder.a(m.y.a.a.a(jsonMapper));
        retrofitBuilder.a(h_2.a());
        retrofitBuilder.a(DownloadCallAdapterFactory.INSTANCE);
        return retrofitBuilder.a();
    }

    /**
     * Scans in the order mappings were added, so the first mapping for a type wins and later
     * duplicates are ignored. Returns null when none matches.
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

    public RetrofitBuilder addNewBaseUrls(String headValue,String newBaseUrl) {
        if(mNewBaseUrls!=null){
            HashMap<String, String> baseUrl = new HashMap<>();
            baseUrl.put(headValue,newBaseUrl);
            mNewBaseUrls.add(baseUrl);
        }
        return this;
    }
}
