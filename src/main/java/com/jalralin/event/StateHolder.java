/*
 * Holds a public int value and a boolean flag, starting at zero and false.
 */
package com.jalralin.event;

public class StateHolder {
    public int value;
    public boolean flag;
}
