/*
 * Stores a project's audio clips as a JSON array in configJson and reads them back as an
 * AudioClipData holding AudioClip objects. onUpgrade rewrites the raw JSON tree in two
 * version-gated steps before any clip is read. Profiles older than 58 get the ACI_8 and ACI_9
 * values swapped, and profiles older than 74 get the ACI_1 media path moved through migratePath.
 * Each step parses configJson and writes the result back into it.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.data.AudioClipData;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AudioClipConfig extends BaseProfileConfig {

    public AudioClipConfig(Context context) {
        super(context);
    }

    /**
     * 版本 74 之前的工程需要转换媒体路径
     * */
    private void upgradeItemPaths(int fromVersion) {
        if (fromVersion < 74) {
            // Each element must be a JSON object. The tree is changed in place and serialized back
            // into configJson.
            final JsonArray json = gson.fromJson(configJson, JsonArray.class);
            if (json != null) {
                for (int i = 0; i < json.size(); i++) {
                    fixPath(json.get(i).getAsJsonObject());
                }
                configJson = json.toString();
            }
        }
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // AudioClip instances are created with a null argument, and Gson then fills their fields.
        gsonBuilder.registerTypeAdapter((Type) AudioClip.class, new BaseInstanceCreator<AudioClip>(context) {
            @Override
            public AudioClip createInstance(Type type) {
                return new AudioClip(null);
            }
        });
        return gsonBuilder.create();
    }

    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {
        // A missing section has nothing to upgrade, and both steps below would parse configJson.
        if (configJson == null) {
            AppLogger.logError("AudioClipConfig", "onUpgrade: mConfigJson is null");
            return;
        }

        // The swap runs first and stores its result. The path step then parses that swapped JSON,
        // so both changes survive.
        swapChannelFields(fromVersion);

        upgradeItemPaths(fromVersion);
    }

    private void fixPath(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Only ACI_1 holds a path; an item without it is left unchanged.
        JsonElement jsonElement = jsonObject.get("ACI_1");
        if (jsonElement == null) {
            return;
        }

        String str = jsonElement.getAsString();
        str = migratePath(str);

        // Remove-then-add puts ACI_1 at the end of the object, with the migrated value.
        jsonObject.remove("ACI_1");
        jsonObject.addProperty("ACI_1", str);
    }

    private void swapChannelFields(int fromVersion) {
        // Below version 58, each element's ACI_8 and ACI_9 values trade places. An item with
        // ACI_8=a and ACI_9=b ends with ACI_8=b and ACI_9=a.
        if (fromVersion < 58) {
            final JsonArray json = gson.fromJson(configJson, JsonArray.class);
            for (int i = 0; i < json.size(); i++) {
                JsonObject jsonObject = json.get(i).getAsJsonObject();
                JsonElement left = jsonObject.get("ACI_8");
                JsonElement right = jsonObject.get("ACI_9");
                jsonObject.remove("ACI_8");
                jsonObject.remove("ACI_9");
                jsonObject.add("ACI_8", right);
                jsonObject.add("ACI_9", left);
            }
            configJson = json.toString();
        }
    }

    public AudioClipData getAudioClipData() {
        // A new AudioClipData is always returned; if parsing throws, clipList is simply not
        // assigned here.
        AudioClipData audioClips = new AudioClipData();
        try {
            Type type = new TypeToken<List<AudioClip>>() {
            }.getType();
            audioClips.clipList = gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return audioClips;
    }
}
