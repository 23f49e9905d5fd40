/*
 * Holds one public int value, set at construction and reassignable.
 */
package com.jalralin.event;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
