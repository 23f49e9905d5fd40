package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.ga.AnalyticsTracker;
import com.jalralin.workspace.BaseInstanceCreator;
import com.jalralin.workspace.converter.MatrixTypeConverter;

import e.g.d.f_2;
import e.g.d.y.c_2;
import e.g.d.z.a;

import java.lang.reflect.Type;

public class ImageProjectProfile extends BaseProjectProfile {

    /**
     * Stays 1 when the key is absent from the loaded JSON.
     */
    @c_2("ImageRatio")
    public float imageRatio = 1f;

    @c_2("IsCollageMode")
    public boolean collageMode;

    @c_2("ImageConfig")
    public ImageConfig imageConfig = new ImageConfig(context);

    @c_2("ContainerConfig")
    public ContainerConfig containerConfig = new ContainerConfig(context);

    @c_2("BackgroundConfig")
    public BackgroundConfig backgroundConfig = new BackgroundConfig(context);

    public ImageProjectProfile(Context context) {
        super(context);
    }

    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) ImageConfig.class, new BaseInstanceCreator<ImageConfig>(context) {
            @Override
            public ImageConfig a(Type type) {
                return new ImageConfig(context);
            }
        });

        gsonBuilder.a((Type) ContainerConfig.class, new BaseInstanceCreator<ContainerConfig>(context) {
            @Override
            public ContainerConfig a(Type type) {
                return new ContainerConfig(context);
            }
        });

        gsonBuilder.a((Type) BackgroundConfig.class, new BaseInstanceCreator<BackgroundConfig>(context) {
            @Override
            public BackgroundConfig a(Type type) {
                return new BackgroundConfig(context);
            }
        });

        // Repeats the Matrix converter and modifier exclusion from the base setup on the same
        // builder.
        gsonBuilder.a((Type) Matrix.class, new MatrixTypeConverter());
        // modifier flags: final, transient, static
        gsonBuilder.a(16, 128, 8);
        return gsonBuilder.a();
    }

    /**
     * Parses into a separate instance and then copies its fields, so a failed parse leaves this
     * profile untouched. A failure reports open result -1003 and returns false.
     */
    @Override
    public boolean loadProfile(Context context, String jsonContent) {
        ImageProjectProfile profile = null;

        try {
            profile = gson.a(jsonContent, new a<ImageProjectProfile>() {
            }.b());
        } catch (Throwable e) {
            e.printStackTrace();
            AnalyticsTracker.reportOpenResult(false, -1003);
            AppLogger.logErrorWithError("ImageProjectProfile", "Open image profile occur exception", e);
        }

        if (profile == null) {
            return false;
        }

        // Version is copied so that a later onUpgrade can compare it against the current one.
        version = profile.version;
        imageRatio = profile.imageRatio;
        collageMode = profile.collageMode;

        coverConfig = profile.coverConfig;
        textConfig = profile.textConfig;
        stickerConfig = profile.stickerConfig;
        animationConfig = profile.animationConfig;
        imageConfig = profile.imageConfig;
        containerConfig = profile.containerConfig;
        backgroundConfig = profile.backgroundConfig;

        this.enabledDrawWatermarkLeft = profile.enabledDrawWatermarkLeft;
        this.enabledDrawWatermarkLogo = profile.enabledDrawWatermarkLogo;

        return true;
    }
}
