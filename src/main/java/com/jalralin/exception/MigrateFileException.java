package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when moving files to the new app folder fails; wraps the cause.
 */
public class MigrateFileException extends LogException {
    public MigrateFileException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
