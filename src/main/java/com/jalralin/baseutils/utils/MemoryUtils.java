/*
 * Reports the running process's Java heap in whole megabytes, read from Runtime on every call.
 */
package com.jalralin.baseutils.utils;

/**
 * This process's Java heap, in megabytes.
 */
public class MemoryUtils {
    /**
     * Integer division truncates, so 1,572,864 bytes (1.5 MB) reports as 1.
     */
    private static final long MB = 1024L * 1024L;

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory() / MB;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory() / MB;
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory() / MB;
    }
}
