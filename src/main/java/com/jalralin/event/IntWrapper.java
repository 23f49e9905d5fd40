/*
 * Wraps one mutable public int, given when the object is built.
 */
package com.jalralin.event;

public class IntWrapper {
    public int value;

    public IntWrapper(int value) {
        this.value = value;
    }
}
