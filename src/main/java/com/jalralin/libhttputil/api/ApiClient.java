package com.jalralin.libhttputil.api;

import android.content.Context;

import e.g.d.f_2;
import e.g.d.g_2;

import i.c_2;
import i.x;

import java.io.File;
import java.util.concurrent.TimeUnit;

import m.s;
import m.x.a.h_2;
import m.y.a.a;

/**
 * ApiClient.
 */
public class ApiClient {
    /**
     * The M retrofit.
     */
    private s mRetrofit;
    /**
     * The M context.
     */
    private Context mContext;


    /**
     * Instantiates a new Api client.
     *
     * @param context the context
     * @param baseUrl the base url
     */
    public ApiClient(Context context, String baseUrl) {
        // The application context is kept so the client never holds an Activity alive.
        this.mContext = context.getApplicationContext();

        g_2 gsonBuilder = new g_2();
        gsonBuilder.a("yyyy-MM-dd hh:mm:ss");
        gsonBuilder.b();
        f_2 gson = gsonBuilder.a();

        x httpClient = createHttpClient();

        s.b_2 builder = new s.b_2();
        builder.a(baseUrl);
        // 转换为需要的数据类型
        builder.a(a.a(gson));
        //  设置返回值适配器, 应该RxJava CallAdapter;
        builder.a(h_2.a());
        // 传入okhttp3
        builder.a(httpClient);

        this.mRetrofit = builder.a();
    }

    /**
     * Create http client x.
     *
     * @return the x
     */
    private x createHttpClient() {
        // Cached responses go to a "cache" subfolder of the app cache directory.
        File cacheFile = new File(mContext.getCacheDir(), "cache");
        x.b_2 builder = new x.b_2();
        // Each of these three calls uses 50 seconds.
        builder.b(50L, TimeUnit.SECONDS);
        builder.c(50L, TimeUnit.SECONDS);
        builder.d(50L, TimeUnit.SECONDS);
        builder.a(new com.jalralin.libhttputil.interceptor.HttpCacheInterceptor(mContext));
        builder.b(new com.jalralin.libhttputil.interceptor.HttpCacheInterceptor(mContext));
        builder.a(true);
        // 1024 * 1024 * 20 = 20,971,520 bytes, i.e. 20 MiB.
        builder.a(new c_2(cacheFile, 1024 * 1024 * 20));
        return builder.a();
    }

    /**
     * 创建接口服务实例.
     *
     * @param <T>           the type parameter
     * @param serviceMethod the clazz
     * @return the t
     */
    public <T> T create(Class<T> serviceMethod) {
        return mRetrofit.a(serviceMethod);
    }
}
