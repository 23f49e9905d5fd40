/*
 * Holds one public int value, set at construction and reassignable.
 */
package com.jalralin.event;

public class ValueHolder {
    public int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
