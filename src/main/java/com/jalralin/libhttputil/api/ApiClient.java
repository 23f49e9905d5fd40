package com.jalralin.libhttputil.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiClient.
 */
public class ApiClient {
    /**
     * The M retrofit.
     */
    private Retrofit mRetrofit;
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

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd hh:mm:ss");
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        OkHttpClient httpClient = createHttpClient();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        // 转换为需要的数据类型
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        //  设置返回值适配器, 应该RxJava CallAdapter;
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // 传入okhttp3
        builder.client(httpClient);

        this.mRetrofit = builder.build();
    }

    /**
     * Create http client x.
     *
     * @return the x
     */
    private OkHttpClient createHttpClient() {
        // Cached responses go to a "cache" subfolder of the app cache directory.
        File cacheFile = new File(mContext.getCacheDir(), "cache");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each of these three calls uses 50 seconds.
        builder.connectTimeout(50L, TimeUnit.SECONDS);
        builder.readTimeout(50L, TimeUnit.SECONDS);
        builder.writeTimeout(50L, TimeUnit.SECONDS);
        builder.addInterceptor(new HttpCacheInterceptor(mContext));
        builder.addNetworkInterceptor(new HttpCacheInterceptor(mContext));
        builder.retryOnConnectionFailure(true);
        // 1024 * 1024 * 20 = 20,971,520 bytes, i.e. 20 MiB.
        builder.cache(new Cache(cacheFile, 1024 * 1024 * 20));
        return builder.build();
    }

    /**
     * 创建接口服务实例.
     *
     * @param <T>           the type parameter
     * @param serviceMethod the clazz
     * @return the t
     */
    public <T> T create(Class<T> serviceMethod) {
        return mRetrofit.create(serviceMethod);
    }
}
