/*
 * Holds one public int id and declares a static count shared across the class.
 */
package com.jalralin.event;

public class IdHolder {
    public int id;

    public IdHolder(int id) {
        this.id = id;
    }

    public static int count;
}
