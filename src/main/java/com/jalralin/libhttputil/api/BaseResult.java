package com.jalralin.libhttputil.api;

/**
 * The envelope every app server answer comes in: a status code, a message and the payload.
 */
public class BaseResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
