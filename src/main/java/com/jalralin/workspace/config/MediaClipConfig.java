package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.data.MediaClipData;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;
import e.g.d.i_2;
import e.g.d.l_2;
import e.g.d.o_2;
import e.g.d.y.c_2;
import e.g.d.z.a;

import java.lang.reflect.Type;
import java.util.List;

public class MediaClipConfig extends BaseProfileConfig {

    /**
     * The alternate names let the older keys e, f, g and h load into these fields. muted has only
     * its current key.
     */
    @c_2(value = "MCC_0", alternate = {"e"})
    public double trimStart;

    @c_2(value = "MCC_1", alternate = {"f"})
    public double trimEnd;

    @c_2(value = "MCC_2", alternate = {"g"})
    public long duration;

    @c_2(value = "MCC_3", alternate = {"h"})
    public boolean positionMode;

    @c_2(value = "MCC_4")
    public boolean muted;

    public MediaClipConfig(Context context) {
        super(context);
    }

    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) VideoClip2.class, new BaseInstanceCreator<VideoClip2>(context) {
            @Override
            public VideoClip2 a(Type type) {
                return new VideoClip2();
            }
        });
        return gsonBuilder.a();
    }

    /**
     * Returns 0 when parsing yields no list.
     */
    public int getClipCount() {
        int size = 0;
        MediaClipData mediaClipData = getMediaClipData();
        if (mediaClipData != null && mediaClipData.clipList != null) {
            size = mediaClipData.clipList.size();
        }
        return size;
    }

    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {
        if (configJson == null) {
            AppLogger.logError("MediaClipConfig", "onUpgrade: mConfigJson is null");
            return;
        }

        // Below 37, every item gets MCI_27 set to 0 and MCI_28 set to a one-element array wrapping
        // its MCI_19 value. Each element must be an object.
        if (fromVersion < 37) {
            final i_2 json = gson.a(this.configJson, i_2.class);
            for (int i = 0; i < json.size(); i++) {
                o_2 jsonObject = json.get(i).d();

                l_2 jsonElement = jsonObject.get("MCI_19");

                jsonObject.a("MCI_27", 0);
                jsonObject.a("MCI_28", toJsonArray(jsonElement));
            }
            this.configJson = json.toString();
            AppLogger.logError("MediaClipConfig", "upgrade: bgColor");
        }

        // Below 42, positionMode is reset and then set true if any item has MCI_13 equal to 7,
        // stopping at the first match. configJson is not rewritten here.
        if (fromVersion < 42) {
            // Reparses configJson, so this step sees the output of the step below 37.
            final i_2 json = gson.a(this.configJson, i_2.class);

            positionMode = false;
            for (int i = 0; i < json.size(); i++) {
                o_2 jsonObject = json.get(i).d();
                int fillMode = jsonObject.get("MCI_13").b();

                if (fillMode == 7) {
                    positionMode = true;
                    AppLogger.logError("MediaClipConfig", "upgrade: positionMode");
                    break;
                }
            }
        }
    }

    /**
     * Wraps element as the single entry of a new array.
     */
    private l_2 toJsonArray(l_2 element) {
        i_2 array = new i_2();
        array.a(element);
        return array;
    }

    public MediaClipData getMediaClipData() {
        MediaClipData mediaClipData = new MediaClipData();

        try {
            // These values are copied before the clip list is parsed, so they are set even if
            // parsing fails.
            mediaClipData.trimStart = trimStart;
            mediaClipData.trimEnd = trimEnd;
            mediaClipData.positionMode = positionMode;
            mediaClipData.muted = muted;

            Type type = new a<List<VideoClip2>>() {
            }.b();
            mediaClipData.clipList = this.gson.a(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mediaClipData;
    }
}
