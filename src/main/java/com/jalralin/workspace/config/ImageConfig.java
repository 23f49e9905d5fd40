/*
 * Holds a project's grid images as JSON in configJson, with a Gson that builds GridImageItem
 * objects through their context constructor before filling them.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ImageConfig extends BaseProfileConfig {

    public ImageConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Gson fills a context-built GridImageItem instead of creating the object itself.
        gsonBuilder.registerTypeAdapter((Type) GridImageItem.class, new BaseInstanceCreator<GridImageItem>(context) {
            @Override
            public GridImageItem createInstance(Type type) {
                return new GridImageItem(context);
            }
        });
        return gsonBuilder.create();
    }
}
