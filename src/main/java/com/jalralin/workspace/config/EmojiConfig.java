/*
 * Stores a project's emoji items as a JSON array in configJson and reads them back as EmojiItem
 * objects, built with the context and then filled from JSON. onUpgrade leaves the data unchanged.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class EmojiConfig extends BaseProfileConfig {

    public EmojiConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Every EmojiItem read is first built with this config's context, then has its JSON fields
        // filled in.
        gsonBuilder.registerTypeAdapter((Type) EmojiItem.class, new BaseInstanceCreator<EmojiItem>(context) {
            @Override
            public EmojiItem createInstance(Type type) {
                return new EmojiItem(context);
            }
        });
        return gsonBuilder.create();
    }

    public void onUpgrade(BaseProjectProfile src, int fromVersion, int toVersion) {

    }

    public List<EmojiItem> getEmojiItems() {
        try {
            Type type = new TypeToken<List<EmojiItem>>() {
            }.getType();
            // Returns null when configJson is null, and also when parsing fails, after printing
            // the stack trace.
            return gson.fromJson(configJson, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
