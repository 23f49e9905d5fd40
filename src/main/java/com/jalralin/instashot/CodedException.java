package com.jalralin.instashot;

/**
 * A failure that carries the error code the screens show (e.g. 4096 a file that can't be read,
 * 4353 no media info).
 */
public class CodedException extends RuntimeException {

    private final int code;

    public CodedException(int code) {
        this(code, "error " + code);
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
