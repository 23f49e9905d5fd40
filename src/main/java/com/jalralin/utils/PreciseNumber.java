/*
 * Wraps a BigDecimal so values can be multiplied and converted to long without binary rounding in
 * the factors.
 */
package com.jalralin.utils;

import java.math.BigDecimal;

public class PreciseNumber {
    private BigDecimal value;

    public static long truncateToLong(double value) {
        // Uses the exact binary value of the double and truncates toward zero: 2.9 gives 2 and
        // -2.9 gives -2. NaN or infinity throws NumberFormatException.
        return new BigDecimal(value).longValue();
    }

    public PreciseNumber(BigDecimal value) {
        this.value = value;
    }

    public PreciseNumber(double value) {
        // valueOf goes through the double's decimal string, so 0.1 is held as exactly 0.1.
        this.value = BigDecimal.valueOf(value);
    }

    public PreciseNumber multiply(double constant) {
        BigDecimal bigDecimal = BigDecimal.valueOf(constant);
        return new PreciseNumber(value.multiply(bigDecimal));
    }

    public long toLong() {
        // A null value is possible only through the BigDecimal constructor. longValue drops any
        // fraction.
        if (value == null) return 0;
        return value.longValue();
    }
}
