/*
 * Stores a project's effect clips as a JSON array in configJson and reads them back as an
 * EffectClipData. Gson builds each EffectClip with its no-argument constructor before filling it.
 * onUpgrade changes nothing for this section.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.EffectClipData;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class EffectClipConfig extends BaseProfileConfig {


    public EffectClipConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        gsonBuilder.registerTypeAdapter((Type) EffectClip.class, new BaseInstanceCreator<EffectClip>(context) {
            @Override
            public EffectClip createInstance(Type type) {
                return new EffectClip();
            }
        });

        return gsonBuilder.create();
    }

    /**
     * Empty: effect clips need no JSON changes between versions.
     */
    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {

    }

    public EffectClipData getEffectClipData() {
        // A new EffectClipData is always returned; if parsing throws, clipList is simply not
        // assigned here.
        EffectClipData effectClipData = new EffectClipData();
        try {
            Type type = new TypeToken<List<EffectClip>>() {
            }.getType();
            effectClipData.clipList = gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return effectClipData;
    }
}
