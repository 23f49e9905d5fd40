/*
 * Pairs a public int index with a boolean enabled flag.
 */
package com.jalralin.event;

public class IndexedFlag {
    public int index;
    public boolean enabled;

    public IndexedFlag(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
