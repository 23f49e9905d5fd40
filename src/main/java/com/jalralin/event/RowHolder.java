/*
 * Holds one public int row, set at construction and reassignable.
 */
package com.jalralin.event;

public class RowHolder {
    public int row;

    public RowHolder(int row) {
        this.row = row;
    }
}
