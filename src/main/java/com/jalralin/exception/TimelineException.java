package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when the timeline reaches an unexpected state.
 */
public class TimelineException extends LogException {
    public TimelineException() {
        super();
    }
}
