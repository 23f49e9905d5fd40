/*
 * Has no fields; constructing it takes one int argument, which is not kept.
 */
package com.jalralin.event;

public class SizedPlaceholder {
    public SizedPlaceholder(int foo) {
    }
}
