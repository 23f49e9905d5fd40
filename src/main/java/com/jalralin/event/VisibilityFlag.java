/*
 * Holds one public boolean visible flag, set at construction and mutable.
 */
package com.jalralin.event;

public class VisibilityFlag {
    public boolean visible;

    public VisibilityFlag(boolean visible) {
        this.visible = visible;
    }
}
