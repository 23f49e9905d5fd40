package com.jalralin.libhttputil.retrofit;

/**
 * A failed request: the HTTP status (-1 when no answer came) and a message.
 */
public class HttpError {
    public final int code;
    public final String msg;

    public HttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", msg=" + msg + "}";
    }
}
