package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.workspace.BaseInstanceCreator;

import e.g.d.f_2;

import java.lang.reflect.Type;

public class ContainerConfig extends BaseProfileConfig {

    public ContainerConfig(Context context) {
        super(context);
    }

    /**
     * Registers a creator so every GridContainerItem read from JSON gets the context passed here.
     */
    @Override
    protected f_2 createGson(Context context) {
        super.createGson(context);
        gsonBuilder.a((Type) GridContainerItem.class, new BaseInstanceCreator<GridContainerItem>(context) {
            @Override
            public GridContainerItem a(Type type) {
                return new GridContainerItem(context);
            }
        });
        return gsonBuilder.a();
    }
}
