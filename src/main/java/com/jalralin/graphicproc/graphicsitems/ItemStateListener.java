/*
 * Single-method callback that reports a state change as two boolean flags.
 */
package com.jalralin.graphicproc.graphicsitems;

public interface ItemStateListener {
    void onStateChanged(boolean first, boolean second);
}
