/*
 * Runs a raw download on a shared worker pool, streams its body through a counting wrapper into
 * the callback's convert, and posts progress, success or failure to the main thread. Each posted
 * event checks isCanceled when it runs, so events queued before a cancel are dropped too. cancel
 * and isCanceled only forward to the wrapped Retrofit call.
 */
package com.jalralin.libhttputil.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Response;

/**
 * A download made by DownloadCallAdapterFactory. enqueue fetches on a worker thread, passes the
 * body to DownloadCallback.convert while reporting progress, then reports the result on the main
 * thread. A cancelled download reports nothing more.
 */
public class DownloadCall<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final retrofit2.Call<ResponseBody> delegate;

    DownloadCall(retrofit2.Call<ResponseBody> delegate) {
        this.delegate = delegate;
    }

    public void enqueue(final DownloadCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                // Blocking fetch, allowed here because the lambda runs on a pool thread.
                Response<ResponseBody> response = delegate.execute();
                if (!response.isSuccessful() || response.body() == null) {
                    // A non-2xx answer or missing body becomes an IOException, so it reaches
                    // onError through the catch below.
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                T result;
                // Closing the wrapper closes its counting source and with it the underlying body,
                // whether convert returns or throws.
                try (ResponseBody body = new ProgressBody(response.body(), callback)) {
                    result = callback.convert(this, body);
                }
                MAIN.post(() -> {
                    if (!isCanceled()) {
                        callback.onSuccess(this, result);
                    }
                });
            } catch (Throwable e) {
                MAIN.post(() -> {
                    if (!isCanceled()) {
                        callback.onError(this, e);
                    }
                });
            }
        });
    }

    public void cancel() {
        delegate.cancel();
    }

    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    private class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        ProgressBody(ResponseBody body, DownloadCallback<T> callback) {
            this.body = body;
            // contentLength is -1 when the length is unknown, and that value is passed on as
            // total.
            final long total = body.contentLength();
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // At end of stream n is -1: progress stays put and done is true, e.g. reads of
                    // 8192, 8192 and 100 bytes post 8192, 16384, 16484, then 16484 with done.
                    boolean done = n == -1;
                    if (!done) {
                        read += n;
                    }
                    final long progress = read;
                    MAIN.post(() -> {
                        if (!isCanceled()) {
                            callback.onProgress(DownloadCall.this, progress, total, done);
                        }
                    });
                    return n;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
