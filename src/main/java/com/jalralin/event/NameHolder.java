/*
 * Holds one public String name, null until a caller assigns it.
 */
package com.jalralin.event;

public class NameHolder {
    public String name;

}
