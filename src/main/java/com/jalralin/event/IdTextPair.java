/*
 * Pairs a public int id with a text string, both reassignable.
 */
package com.jalralin.event;

public class IdTextPair {
    public int id;
    public String text;

    public IdTextPair(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
