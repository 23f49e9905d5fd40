/*
 * Holds one public int; with no constructor, it starts at zero.
 */
package com.jalralin.event;

public class CountHolder {
    public int count;

}
