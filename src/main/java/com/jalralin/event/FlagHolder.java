/*
 * Holds one public boolean, false until set, since no constructor assigns it.
 */
package com.jalralin.event;

public class FlagHolder {
    public boolean enabled;

}
