/*
 * Mutable holder for one public boolean enabled, set by the constructor.
 */
package com.jalralin.event;

public class EnabledHolder {
    public boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
