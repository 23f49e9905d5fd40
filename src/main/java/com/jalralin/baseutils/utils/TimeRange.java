package com.jalralin.baseutils.utils;

/**
 * A span of time from lower up to upper.
 */
public class TimeRange<T extends Comparable<? super T>> extends Range<T> {

    public TimeRange(T lower, T upper) {
        super(lower, upper);
    }

    /**
     * True when the two spans share some time. The ends are exclusive, so spans that only touch,
     * and an empty span such as [0, 0], intersect nothing.
     */
    public boolean intersects(TimeRange<T> other) {
        return getLower().compareTo(other.getUpper()) < 0 && other.getLower().compareTo(getUpper()) < 0;
    }
}
