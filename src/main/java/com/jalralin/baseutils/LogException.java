package com.jalralin.baseutils;

/**
 * Base of the exceptions that are only recorded to the crash log; the subclass type tells them
 * apart.
 */
public abstract class LogException extends Exception {
    public LogException() {
        super();
    }

    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
