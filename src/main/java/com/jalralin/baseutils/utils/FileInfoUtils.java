package com.jalralin.baseutils.utils;

import java.io.File;

/**
 * File facts read from the file system.
 */
public class FileInfoUtils {
    /** Milliseconds since the epoch, or 0 when the file is missing. */
    public static long getFileLastModified(String path) {
        if (path == null) {
            return 0;
        }
        return new File(path).lastModified();
    }
}
