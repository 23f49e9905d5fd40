/*
 * Holds a project's video clips as a JSON array in configJson, next to the trim range, duration,
 * position mode and mute flag. Gson builds each VideoClip2 with its no-argument constructor before
 * filling it. getMediaClipData combines the scalar fields and the parsed list, and getClipCount
 * uses it. onUpgrade has two version steps that run in order: the first rewrites clip JSON for
 * versions before 37, and the second only derives positionMode for versions before 42.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.data.MediaClipData;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MediaClipConfig extends BaseProfileConfig {

    /**
     * alternate lets Gson read the older single-letter keys, while writing always uses the MCC_
     * names; muted has no older key.
     */
    @SerializedName(value = "MCC_0", alternate = {"e"})
    public double trimStart;

    @SerializedName(value = "MCC_1", alternate = {"f"})
    public double trimEnd;

    @SerializedName(value = "MCC_2", alternate = {"g"})
    public long duration;

    @SerializedName(value = "MCC_3", alternate = {"h"})
    public boolean positionMode;

    @SerializedName(value = "MCC_4")
    public boolean muted;

    public MediaClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter((Type) VideoClip2.class, new BaseInstanceCreator<VideoClip2>(context) {
            @Override
            public VideoClip2 createInstance(Type type) {
                return new VideoClip2();
            }
        });
        return gsonBuilder.create();
    }

    /**
     * Parses the whole clip list on every call and returns 0 when it is null.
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

        // Each clip gains MCI_27 set to 0 and MCI_28 holding a one-element array that wraps its
        // MCI_19 value, while MCI_19 stays. The result is stored before the next step parses
        // configJson.
        if (fromVersion < 37) {
            final JsonArray json = gson.fromJson(this.configJson, JsonArray.class);
            for (int i = 0; i < json.size(); i++) {
                JsonObject jsonObject = json.get(i).getAsJsonObject();

                JsonElement jsonElement = jsonObject.get("MCI_19");

                jsonObject.addProperty("MCI_27", 0);
                jsonObject.add("MCI_28", toJsonArray(jsonElement));
            }
            this.configJson = json.toString();
            AppLogger.logError("MediaClipConfig", "upgrade: bgColor");
        }

        // Only sets positionMode: it becomes true as soon as any clip has MCI_13 equal to 7, and
        // false otherwise. configJson is not rewritten here.
        if (fromVersion < 42) {
            final JsonArray json = gson.fromJson(this.configJson, JsonArray.class);

            positionMode = false;
            for (int i = 0; i < json.size(); i++) {
                JsonObject jsonObject = json.get(i).getAsJsonObject();
                int fillMode = jsonObject.get("MCI_13").getAsInt();

                if (fillMode == 7) {
                    positionMode = true;
                    AppLogger.logError("MediaClipConfig", "upgrade: positionMode");
                    break;
                }
            }
        }
    }

    /**
     * Wraps one element, e.g. 5 becomes [5].
     */
    private JsonElement toJsonArray(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    public MediaClipData getMediaClipData() {
        MediaClipData mediaClipData = new MediaClipData();

        try {
            // The scalars are copied before parsing, so they are kept even when the clip list
            // fails to parse.
            mediaClipData.trimStart = trimStart;
            mediaClipData.trimEnd = trimEnd;
            mediaClipData.positionMode = positionMode;
            mediaClipData.muted = muted;

            Type type = new TypeToken<List<VideoClip2>>() {
            }.getType();
            mediaClipData.clipList = this.gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mediaClipData;
    }
}
