/*
 * Holds one public int offset, given at construction and mutable.
 */
package com.jalralin.event;

public class OffsetHolder {
    public int offset;

    public OffsetHolder(int offset) {
        this.offset = offset;
    }
}
