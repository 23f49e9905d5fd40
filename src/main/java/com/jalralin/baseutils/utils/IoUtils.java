package com.jalralin.baseutils.utils;

import java.io.Closeable;

public class IoUtils {
    /** Closes the stream or channel, ignoring null and any error while closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
