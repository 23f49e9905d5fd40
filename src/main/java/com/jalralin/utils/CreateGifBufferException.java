/*
 * Exception subtype of LogException that carries a message and its underlying cause.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class CreateGifBufferException extends LogException {
    public CreateGifBufferException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
