package com.jalralin.libhttputil.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Callback of a DownloadCall. convert runs on a worker thread and reads the body (the reads report
 * onProgress); the other methods run on the main thread.
 */
public abstract class DownloadCallback<T> {
    public abstract T convert(DownloadCall<T> call, ResponseBody response) throws IOException;

    public abstract void onProgress(DownloadCall<T> call, long progress, long total, boolean done);

    public abstract void onSuccess(DownloadCall<T> call, T result);

    public abstract void onError(DownloadCall<T> call, Throwable error);
}
