/*
 * Supplies the headers and body bytes that HttpRequest.performRequest applies and writes when its
 * body field is set.
 */
package com.jalralin.baseutils.download;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.OutputStream;

class RequestBody {
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    void writeTo(OutputStream outputStream) throws IOException {
        throw new NullPointerException();
    }

    Pair<String, String>[] getHeaders() {
        throw new NullPointerException();
    }
}
