package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when the WebView data directory fix fails.
 */
public class WebViewFixedException extends LogException {
    public WebViewFixedException(String message, Throwable cause) {
        super(message, cause);
    }
}
