package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when the render size is not positive.
 */
public class RenderSizeIllegalException extends LogException {
    public RenderSizeIllegalException(String message) {
        super(message);
    }
}
