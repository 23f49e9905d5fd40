/*
 * Callback receiving the keyboard height, 0 when hidden, and the screen orientation.
 */
package com.jalralin.utils;

public interface KeyboardListener {
    void onKeyboardChanged(int keyboardHeight, int orientation);
}
