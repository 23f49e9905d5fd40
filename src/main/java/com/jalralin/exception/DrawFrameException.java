package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when drawing a frame fails; wraps the cause.
 */
public class DrawFrameException extends LogException {
    public DrawFrameException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
