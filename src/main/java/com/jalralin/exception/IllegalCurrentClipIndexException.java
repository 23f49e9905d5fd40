package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when the current clip index is not below the clip count.
 */
public class IllegalCurrentClipIndexException extends LogException {
    public IllegalCurrentClipIndexException(String message) {
        super(message);
    }
}
