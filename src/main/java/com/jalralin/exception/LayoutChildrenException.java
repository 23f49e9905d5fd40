package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when a track's layout of its children throws; wraps the cause.
 */
public class LayoutChildrenException extends LogException {
    public LayoutChildrenException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
