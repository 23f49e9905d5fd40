package com.jalralin.baseutils.utils;

import java.util.Arrays;

public class ArrayUtils {
    /** A copy of the whole array, or null for null. */
    public static float[] copyOf(float[] array) {
        return array == null ? null : Arrays.copyOf(array, array.length);
    }
}
