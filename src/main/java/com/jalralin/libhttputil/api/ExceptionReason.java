package com.jalralin.libhttputil.api;

/**
 * Why a request failed, as BaseObserver sorts the errors it receives.
 */
public enum ExceptionReason {
    BAD_NETWORK,
    CONNECT_ERROR,
    CONNECT_TIMEOUT,
    PARSE_ERROR,
    UNKNOWN_ERROR
}
