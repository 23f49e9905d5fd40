/*
 * Mutable wrapper around one public boolean, set at construction.
 */
package com.jalralin.event;

public class ActiveFlag {
    public boolean active;

    public ActiveFlag(boolean active) {
        this.active = active;
    }
}
