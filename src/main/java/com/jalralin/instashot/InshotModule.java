/*
 * Configures Glide for the app at startup: applyOptions sets decode format, disk cache and, on
 * some devices, the connectivity monitor, and registerComponents routes URL loading through
 * OkHttp.
 */
package com.jalralin.instashot;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.jalralin.utils.NoOpRequestManagerFactory;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class InshotModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // When the device check in NoOpRequestManagerFactory passes, an instance of it replaces
        // the default connectivity monitor factory.
        if (NoOpRequestManagerFactory.isHuaweiBelowMarshmallow()) {
            builder.setConnectivityMonitorFactory(new NoOpRequestManagerFactory());
        }

        builder.setDefaultRequestOptions(new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888));

        // 50 x 1024 x 1024 x 10 = 524,288,000 bytes, within int range; the cache lives in the
        // app's internal cache directory.
        int diskCacheSize = 50 * 1024 * 1024 * 10; //500 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // All three timeouts are 30 seconds, applied to every image download.
        httpBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(30, TimeUnit.SECONDS);

        // replace drops any existing GlideUrl to InputStream loaders, so network images go only
        // through this OkHttp client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(httpBuilder.build()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off Glide's lookup of modules declared in the manifest, so only this
        // annotation-based module applies.
        return false;
    }
}
