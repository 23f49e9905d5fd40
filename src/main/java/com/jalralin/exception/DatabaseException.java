package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when a clip database operation fails; wraps the cause.
 */
public class DatabaseException extends LogException {
    public DatabaseException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
