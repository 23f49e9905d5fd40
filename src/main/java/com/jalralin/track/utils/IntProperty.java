/*
 * Integer Property whose final set unboxes into the abstract int setValue; subclasses supply
 * setValue and get.
 */
package com.jalralin.track.utils;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T target, Integer value) {
        setValue(target, value);
    }

    public abstract void setValue(T target, int value);
}
