package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when a gallery wall item is not of the type the wall expects.
 */
public class WallItemCastException extends LogException {
    public WallItemCastException() {
        super();
    }
}
