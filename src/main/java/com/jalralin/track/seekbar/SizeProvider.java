/*
 * Single-method contract for any object that reports an integer size.
 */
package com.jalralin.track.seekbar;

public interface SizeProvider {
    int getSize();
}
