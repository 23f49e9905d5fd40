package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when the append index is past the clip count.
 */
public class IllegalAppendClipIndexException extends LogException {
    public IllegalAppendClipIndexException(String message) {
        super(message);
    }
}
