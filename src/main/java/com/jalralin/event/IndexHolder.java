/*
 * Holds one public int index, set at construction and reassignable.
 */
package com.jalralin.event;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
