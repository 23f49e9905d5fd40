/*
 * Holds one public int position, taken from the first constructor argument.
 */
package com.jalralin.event;

public class PositionHolder {
    public int position;

    public PositionHolder(int position, int i) {
        this.position = position;
    }
}
