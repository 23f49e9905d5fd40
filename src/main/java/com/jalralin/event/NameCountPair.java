/*
 * Pairs a public String name with an int count, both mutable.
 */
package com.jalralin.event;

public class NameCountPair {
    public String name;
    public int count;

    public NameCountPair(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
