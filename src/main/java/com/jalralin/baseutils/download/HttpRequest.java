/*
 * Runs one HTTP request on the calling thread and hands the outcome to a Callback. Subclasses
 * supply parseResponse and may override hooks for headers, body writing, error handling and pre
 * and post steps. run checks cancellation and calls performRequest. performRequest opens the
 * connection, writes any body, reads the status and calls at most one of onSuccess or onFailure.
 * Neither is called once the canceled flag is seen set at one of its checkpoints.
 */
package com.jalralin.baseutils.download;

import android.os.Process;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpRequest<T> implements Runnable {
    protected String url;
    private String params;
    private RequestBody body;

    /**
     * These flags are shared between threads: performRequest and subclasses poll canceled during
     * long work. finished becomes true after performRequest returns, but not when run exits early
     * on cancellation.
     */
    protected AtomicBoolean canceled;
    protected AtomicBoolean finished;
    private Callback<T> callback;
    /**
     * Timeouts are in milliseconds. A chunkSize of -1 leaves chunked streaming mode off.
     */
    private int connectTimeout = 60000;
    private int readTimeout = 60000;
    private int chunkSize = -1;

    public interface Callback<T> {
        void onSuccess(T t);

        void onFailure(int status, Exception e);
    }

    public enum HttpMethod {
        GET, POST, DELETE;

        @Override
        public String toString() {
            return super.toString().toUpperCase(Locale.ENGLISH);
        }
    }

    private HttpMethod method;

    public HttpRequest(String url, Callback<T> callback) {
        this(url, null, null, callback);
    }

    public HttpRequest(String url, String[] names, String[] values, Callback<T> callback) {
        this.url = url;
        this.callback = callback;
        this.params = encodeParams(names, values);
        // Any non-null encoded parameter string switches the method to POST, even the empty one
        // produced by zero-length arrays.
        this.method = params == null ? HttpMethod.GET : HttpMethod.POST;
        this.canceled = new AtomicBoolean(false);
        this.finished = new AtomicBoolean(false);
    }

    /**
     * Joins URL-encoded name=value pairs with '&', pairing up to the shorter array's length. For
     * example, names {"a","b c"} and values {"1","x&y"} give "a=1&b+c=x%26y".
     */
    protected static String encodeParams(String[] names, String[] values) {
        if (names == null || values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            int l = Math.min(names.length, values.length);
            for (int i = 0; i < l; i++) {
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names[i], "utf-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(values[i], "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return sb.toString();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        if (canceled.get()) {
            return;
        }

        // Without a callback, no request is made at all.
        if (callback != null) {
            performRequest();
        }

        finished.set(true);
    }

    protected abstract T parseResponse(HttpURLConnection connection) throws Exception;

    protected void onError(int status, HttpURLConnection connection) {
    }

    protected void writeBody(OutputStream outputStream) {
    }

    protected Pair<String, String>[] getHeaders() {
        return null;
    }

    protected boolean shouldWriteBody() {
        return false;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute() {
    }

    private static void applyHeaders(URLConnection connection, Pair<String, String>[] headers) {
        if (headers != null) {
            for (Pair<String, String> pair : headers) {
                connection.setRequestProperty(pair.first, pair.second);
            }
        }
    }

    private void performRequest() {
        onPreExecute();
        // status stays -1 unless the server's response code is read, and ex records the failure
        // that becomes the onFailure argument.
        int status = -1;
        Exception ex = null;
        HttpURLConnection connection = null;
        Object result = null;
        try {
            // Prepare connection.
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.toString());
            connection.setDoInput(true);
            if (chunkSize != -1) {
                connection.setChunkedStreamingMode(chunkSize);
            }
            if (HttpMethod.POST.equals(method)) {
                connection.setDoOutput(true);
            }
            applyHeaders(connection, getHeaders());

            // With a RequestBody, only its headers are applied here, and getOutputStream below
            // opens the connection implicitly.
            if (body != null) {
                applyHeaders(connection, body.getHeaders());
            } else {
                if (canceled.get()) {
                    return;
                }
                WeakReference<HttpURLConnection> reference = new WeakReference<>(connection);
                connection.connect();
            }
        } catch (Exception e) {
            ex = e;
            e.printStackTrace();
        }

        // onPostExecute runs after connection setup but before any body is sent or the response is
        // read, and only when setup raised nothing.
        if (ex == null) {
            onPostExecute();
        }

        if (canceled.get()) {
            return;
        }

        if (connection != null) {
            // Write body.
            if (params != null || body != null || shouldWriteBody()) {
                OutputStream outputStream = null;
                try {
                    outputStream = connection.getOutputStream();
                    if (params != null) {
                        outputStream.write(params.getBytes("utf-8"));
                    } else if (body != null) {
                        body.writeTo(outputStream);
                    } else {
                        writeBody(outputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ex = e;
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Read response.
        if (ex == null && connection != null) {
            try {
                // If reading the code throws, status stays -1, which is not 200, so onError(-1,
                // connection) runs before onFailure.
                status = connection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
                ex = e;
            }

            // Only 200 counts as success; any other code, such as 204 or 301, goes to onError and
            // then onFailure.
            if (status == 200) {
                if (canceled.get()) {
                    return;
                }

                try {
                    result = parseResponse(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                    ex = e;
                }

                if (ex == null) {
                    if (canceled.get()) {
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess((T) result);
                    }
                    return;
                }
            } else {
                onError(status, connection);
            }
        }

        if (canceled.get()) {
            return;
        }

        if (callback != null) {
            // When no exception occurred, a non-200 status is reported with a generated exception
            // that names the code.
            callback.onFailure(status, ex == null ? new Exception("server response code:" + status) : ex);
        }
    }
}
