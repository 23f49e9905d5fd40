/*
 * Holds one public int value; it starts at zero until assigned.
 */
package com.jalralin.event;

public class CounterHolder {
    public int value;

}
