/*
 * Holds one public float value, set at construction and reassignable.
 */
package com.jalralin.event;

public class FloatHolder {
    public float value;

    public FloatHolder(float value) {
        this.value = value;
    }
}
