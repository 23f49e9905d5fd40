/*
 * Holds one public boolean enabled, given at construction and reassignable.
 */
package com.jalralin.event;

public class EnabledFlag {
    public boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
