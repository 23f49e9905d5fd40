/*
 * Pairs a public int value with a boolean flag, both mutable.
 */
package com.jalralin.event;

public class IntFlag {
    public int value;
    public boolean flag;

    public IntFlag(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }
}
