/*
 * Base for Gson InstanceCreator implementations that need an Android Context to build instances.
 */
package com.jalralin.workspace;

import android.content.Context;

import com.google.gson.InstanceCreator;

abstract public class BaseInstanceCreator<T> implements InstanceCreator<T> {

    protected Context context;

    public BaseInstanceCreator(Context context) {
        this.context = context;
    }
}
