package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.data.AudioClipData;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;
import e.g.d.i_2;
import e.g.d.l_2;
import e.g.d.o_2;
import e.g.d.z.a;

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
            final i_2 json = gson.a(configJson, i_2.class);
            if (json != null) {
                for (int i = 0; i < json.size(); i++) {
                    fixPath(json.get(i).d());
                }
                configJson = json.toString();
            }
        }
    }

    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) AudioClip.class, new BaseInstanceCreator<AudioClip>(context) {
            @Override
            public AudioClip a(Type type) {
                // The clip is created with a null argument, and its fields are then set from the
                // parsed JSON.
                return new AudioClip(null);
            }
        });
        return gsonBuilder.a();
    }

    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {
        // A null configJson skips both upgrade steps.
        if (configJson == null) {
            AppLogger.logError("AudioClipConfig", "onUpgrade: mConfigJson is null");
            return;
        }

        // The order matters. Each step reparses configJson, so the path migration (below 74) sees
        // the output of the channel swap (below 58).
        swapChannelFields(fromVersion);

        upgradeItemPaths(fromVersion);
    }

    private void fixPath(o_2 jsonObject) {
        if (jsonObject == null) {
            return;
        }

        l_2 jsonElement = jsonObject.get("ACI_1");
        if (jsonElement == null) {
            return;
        }

        // ACI_1 holds the clip's media path.
        String str = jsonElement.g();
        str = migratePath(str);

        jsonObject.a("ACI_1");
        jsonObject.a("ACI_1", str);
    }

    /**
     * For projects below 58, this exchanges the values of ACI_8 and ACI_9 in every item. Both keys
     * are removed first so that each one takes the other's old value.
     */
    private void swapChannelFields(int fromVersion) {
        if (fromVersion < 58) {
            final i_2 json = gson.a(configJson, i_2.class);
            for (int i = 0; i < json.size(); i++) {
                o_2 jsonObject = json.get(i).d();
                l_2 left = jsonObject.get("ACI_8");
                l_2 right = jsonObject.get("ACI_9");
                jsonObject.a("ACI_8");
                jsonObject.a("ACI_9");
                jsonObject.a("ACI_8", right);
                jsonObject.a("ACI_9", left);
            }
            configJson = json.toString();
        }
    }

    /**
     * Always returns an object. If parsing fails, clipList keeps whatever AudioClipData set it to.
     */
    public AudioClipData getAudioClipData() {
        AudioClipData audioClips = new AudioClipData();
        try {
            Type type = new a<List<AudioClip>>() {
            }.b();
            audioClips.clipList = gson.a(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return audioClips;
    }
}
