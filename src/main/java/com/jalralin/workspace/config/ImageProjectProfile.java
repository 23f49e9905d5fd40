/*
 * The profile of an image project. It adds the ratio, collage mode and the image, container and
 * background sections to the shared sections of BaseProjectProfile. restoreFromSettings first lets
 * the base class fill the shared sections and then stores the collage parts. loadProfile parses a
 * whole JSON document into a second instance and copies its fields onto this one. A parse failure
 * is reported and makes loadProfile return false.
 */
package com.jalralin.workspace.config;

import android.content.Context;
import android.graphics.Matrix;

import com.jalralin.adjust.ItemRestoreHelper;
import com.jalralin.adjust.ItemRestoreInfo;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.ga.AnalyticsTracker;
import com.jalralin.workspace.BaseInstanceCreator;
import com.jalralin.workspace.converter.MatrixTypeConverter;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ImageProjectProfile extends BaseProjectProfile {

    /**
     * Stays 1 when the JSON has no ImageRatio, because Gson fills a freshly built instance.
     */
    @SerializedName("ImageRatio")
    public float imageRatio = 1f;

    @SerializedName("IsCollageMode")
    public boolean collageMode;

    @SerializedName("ImageConfig")
    public ImageConfig imageConfig = new ImageConfig(context);

    @SerializedName("ContainerConfig")
    public ContainerConfig containerConfig = new ContainerConfig(context);

    @SerializedName("BackgroundConfig")
    public BackgroundConfig backgroundConfig = new BackgroundConfig(context);

    public ImageProjectProfile(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // The collage sections need context creators, like the shared ones the base class
        // registers.
        gsonBuilder.registerTypeAdapter((Type) ImageConfig.class, new BaseInstanceCreator<ImageConfig>(context) {
            @Override
            public ImageConfig createInstance(Type type) {
                return new ImageConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) ContainerConfig.class, new BaseInstanceCreator<ContainerConfig>(context) {
            @Override
            public ContainerConfig createInstance(Type type) {
                return new ContainerConfig(context);
            }
        });

        gsonBuilder.registerTypeAdapter((Type) BackgroundConfig.class, new BaseInstanceCreator<BackgroundConfig>(context) {
            @Override
            public BackgroundConfig createInstance(Type type) {
                return new BackgroundConfig(context);
            }
        });

        // Repeats the base class registration on the same builder, so the Gson created below
        // handles Matrix and modifier exclusions the same way.
        gsonBuilder.registerTypeAdapter((Type) Matrix.class, new MatrixTypeConverter());
        // modifier flags: final, transient, static
        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
        return gsonBuilder.create();
    }

    /**
     * Adds the collage (grid images, container, background) of the item snapshot to the shared
     * sections, under the keys loadProfile reads back.
     */
    @Override
    public boolean restoreFromSettings(Context context) {
        // super fills the text, emoji, sticker and animation sections and the watermark flags. A
        // second snapshot is taken here for the collage parts.
        super.restoreFromSettings(context);
        ItemRestoreInfo info = ItemRestoreHelper.captureItemState(context);
        imageConfig.configJson = gson.toJson(info.gridImages);
        containerConfig.configJson = gson.toJson(info.gridContainer);
        backgroundConfig.configJson = gson.toJson(info.background);
        return true;
    }

    @Override
    public boolean loadProfile(Context context, String jsonContent) {
        ImageProjectProfile profile = null;

        try {
            // The registered creator builds a fresh ImageProjectProfile with this context, so
            // fields absent from jsonContent keep that instance's defaults.
            profile = gson.fromJson(jsonContent, new TypeToken<ImageProjectProfile>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
            // A parse error is reported as a failed open with code -1003 and then logged. A null
            // result, as for empty input, returns false without a report.
            AnalyticsTracker.reportOpenResult(false, -1003);
            AppLogger.logErrorWithError("ImageProjectProfile", "Open image profile occur exception", e);
        }

        if (profile == null) {
            return false;
        }

        // Fields are copied onto this instance so that callers keep their reference. The section
        // objects are taken over, not copied.
        version = profile.version;
        imageRatio = profile.imageRatio;
        collageMode = profile.collageMode;

        coverConfig = profile.coverConfig;
        textConfig = profile.textConfig;
        emojiConfig = profile.emojiConfig;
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
