package com.jalralin.workspace;

import android.content.Context;

import e.g.d.h_2;

/**
 * Keeps the context given at construction for subclasses.
 */
abstract public class BaseInstanceCreator<T> implements h_2<T> {

    protected Context context;

    public BaseInstanceCreator(Context context) {
        this.context = context;
    }
}
