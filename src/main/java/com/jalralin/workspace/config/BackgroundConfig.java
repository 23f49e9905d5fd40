/*
 * Holds a project's background item as JSON in configJson, with a Gson that builds BackgroundItem
 * objects through their context constructor before filling them.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BackgroundItem;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class BackgroundConfig extends BaseProfileConfig {

    public BackgroundConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Gson fills a context-built BackgroundItem instead of creating the object itself.
        gsonBuilder.registerTypeAdapter((Type) BackgroundItem.class, new BaseInstanceCreator<BackgroundItem>(context) {
            @Override
            public BackgroundItem createInstance(Type type) {
                return new BackgroundItem(context);
            }
        });
        return gsonBuilder.create();
    }
}
