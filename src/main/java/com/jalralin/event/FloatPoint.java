/*
 * A float x/y point plus a selected flag; each constructor sets either the coordinates or the
 * selection, leaving the rest at zero or false.
 */
package com.jalralin.event;

public class FloatPoint {
    public float x;
    public float y;
    public boolean selected = false;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPoint(boolean selected) {
        this.selected = selected;
    }
}
