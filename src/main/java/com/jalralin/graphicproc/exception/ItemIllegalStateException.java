package com.jalralin.graphicproc.exception;

/**
 * An item found in a state it cannot draw in (for example a NaN or infinite scale).
 */
public class ItemIllegalStateException extends IllegalStateException {

    public ItemIllegalStateException(String message) {
        super(message);
    }
}
