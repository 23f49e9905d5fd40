package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;
import e.g.d.z.a;

import java.lang.reflect.Type;
import java.util.List;

public class EmojiConfig extends BaseProfileConfig {

    public EmojiConfig(Context context) {
        super(context);
    }

    /**
     * Registers a creator so every EmojiItem read from JSON gets the context passed here.
     */
    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) EmojiItem.class, new BaseInstanceCreator<EmojiItem>(context) {
            @Override
            public EmojiItem a(Type type) {
                return new EmojiItem(context);
            }
        });
        return gsonBuilder.a();
    }

    /**
     * Emoji items have no upgrade steps.
     */
    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {

    }

    /**
     * Returns null if parsing throws.
     */
    public List<EmojiItem> getEmojiItems() {
        try {
            Type type = new a<List<EmojiItem>>() {
            }.b();
            return gson.a(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
