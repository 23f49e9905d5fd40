package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when extracting video frames fails; wraps the cause.
 */
public class ExtractVideoException extends LogException {
    public ExtractVideoException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
