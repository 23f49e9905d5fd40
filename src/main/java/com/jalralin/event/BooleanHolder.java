/*
 * Mutable wrapper around one public boolean named enabled, set at construction.
 */
package com.jalralin.event;

public class BooleanHolder {
    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
