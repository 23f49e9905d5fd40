/*
 * Holds a project's grid container as JSON in configJson, with a Gson that builds
 * GridContainerItem objects through their context constructor before filling them.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.workspace.BaseInstanceCreator;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ContainerConfig extends BaseProfileConfig {

    public ContainerConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // Gson fills a context-built GridContainerItem instead of creating the object itself.
        gsonBuilder.registerTypeAdapter((Type) GridContainerItem.class, new BaseInstanceCreator<GridContainerItem>(context) {
            @Override
            public GridContainerItem createInstance(Type type) {
                return new GridContainerItem(context);
            }
        });
        return gsonBuilder.create();
    }
}
