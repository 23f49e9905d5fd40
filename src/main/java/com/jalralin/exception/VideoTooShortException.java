package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when a video is too short to use.
 */
public class VideoTooShortException extends LogException {
    public VideoTooShortException(String message) {
        super(message);
    }
}
