package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when scrolling the timeline rows by an offset throws.
 */
public class ScrollPanelByException extends LogException {
    public ScrollPanelByException(String message, Throwable cause) {
        super(message, cause);
    }
}
