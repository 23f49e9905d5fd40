package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.EffectClipData;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;
import e.g.d.z.a;

import java.lang.reflect.Type;
import java.util.List;

public class EffectClipConfig extends BaseProfileConfig {


    public EffectClipConfig(Context context) {
        super(context);
    }

    /**
     * Registers a creator so every EffectClip is built with its no-argument constructor before the
     * fields are set from JSON.
     */
    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) EffectClip.class, new BaseInstanceCreator<EffectClip>(context) {
            @Override
            public EffectClip a(Type type) {
                return new EffectClip();
            }
        });

        return gsonBuilder.a();
    }

    /**
     * Effect clips have no upgrade steps.
     */
    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {

    }

    /**
     * Always returns an object. If parsing fails, clipList keeps its default value.
     */
    public EffectClipData getEffectClipData() {
        EffectClipData effectClipData = new EffectClipData();
        try {
            Type type = new a<List<EffectClip>>() {
            }.b();
            effectClipData.clipList = gson.a(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return effectClipData;
    }
}
