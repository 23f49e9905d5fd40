/*
 * Holds a closed interval of Comparable bounds, checked once in the constructor; TimeRange builds
 * on it.
 */
package com.jalralin.baseutils.utils;

/**
 * An immutable closed range [lower, upper] of comparable values.
 */
public class Range<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    public Range(T lower, T upper) {
        if (lower == null || upper == null) {
            throw new NullPointerException("lower and upper must not be null");
        }
        // Equal bounds pass, so Range(5, 5) is one point, while Range(6, 5) throws.
        if (lower.compareTo(upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }
}
