/*
 * Holds one public long value, set at construction and reassignable.
 */
package com.jalralin.event;

public class LongValueHolder {
    public long value;

    public LongValueHolder(long value) {
        this.value = value;
    }
}
