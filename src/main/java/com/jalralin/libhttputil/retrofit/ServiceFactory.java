package com.jalralin.libhttputil.retrofit;

import com.jalralin.instashot.InstashotApplication;

import retrofit2.Retrofit;

/**
 * Makes the app's Retrofit services. The server address is a setting: the system property
 * "videoeditor.server.url", by default this machine (http://127.0.0.1:8765/), where
 * LocalStoreServer answers.
 */
public final class ServiceFactory {
    public static final String BASE_URL_PROPERTY = "videoeditor.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    private ServiceFactory() {
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized <T> T create(Class<T> service) {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new RetrofitBuilder()
                    .with(InstashotApplication.getAppContext())
                    .setBaseUrl(baseUrl)
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit.create(service);
    }
}
