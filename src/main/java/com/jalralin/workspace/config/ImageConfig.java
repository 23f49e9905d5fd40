package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;

import java.lang.reflect.Type;

public class ImageConfig extends BaseProfileConfig {

    public ImageConfig(Context context) {
        super(context);
    }

    /**
     * Registers a creator so every GridImageItem read from JSON gets the context passed here.
     */
    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) GridImageItem.class, new BaseInstanceCreator<GridImageItem>(context) {
            @Override
            public GridImageItem a(Type type) {
                return new GridImageItem(context);
            }
        });
        return gsonBuilder.a();
    }
}
