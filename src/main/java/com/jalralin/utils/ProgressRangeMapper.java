/*
 * Maps a value between 0.2 and 100 to a slider position and back, piecewise-linearly. Six value
 * bands each get an equal share of the position span, so small values get as much travel as large
 * ones. getProgress and getValue invert each other up to rounding.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.utils.Range;

import java.util.Arrays;
import java.util.List;

public class ProgressRangeMapper {
    private float step;
    private List<Range<Float>> ranges;

    public ProgressRangeMapper(float max) {

        ranges = Arrays.asList(
                new Range<Float>(0.2f, 1.0f),
                new Range<Float>(1.0f, 2.0f),
                new Range<Float>(2.0f, 4.0f),
                new Range<Float>(4.0f, 8.0f),
                new Range<Float>(8.0f, 32.0f),
                new Range<Float>(32.0f, 100.0f)
        );


        // step is the span of one band; with max 600, each band spans 100.
        step = max / ranges.size();
    }

    // 两位小数
    public static float roundToTwoDecimals(float number) {
        return (float) ((Math.floor(number * 100) / 100));
    }

    private int findRangeIndex(float value) {
        for (int i = 0; i < ranges.size(); i++) {
            Range<Float> range = ranges.get(i);

            if (value >= range.getLower() && value <= range.getUpper()) {
                return i;
            }
        }
        return -1;
    }

    public float getProgress(float value) {
        // Clamping to the outer band limits guarantees a match. With step 100, value 3 is in band
        // 2 (2 to 4) with percent 0.5, so the result is 200 + 50 = 250. A shared limit such as 1.0
        // matches the lower band at 100%, which gives the same position.
        value = Math.min(100f, Math.max(value, 0.2f));

        int i = findRangeIndex(value);
        if (i < 0) {
            return 0;
        }

        Range<Float> r = ranges.get(i);

        float percent = (value - r.getLower()) / (r.getUpper() - r.getLower());

        return i * step + percent * step;
    }

    public Range<Float> getRange(float value) {
        value = Math.min(100f, Math.max(value, 0.2f));

        int i = findRangeIndex(value);

        return ranges.get(i);
    }

    public float getValue(float item) {
        item = Math.min(ProgressRangeMapper.getMaxPosition(), Math.max(item, 0f));

        // Capped at the last index so that position 600 falls in band 5 at 100% rather than in a
        // seventh band.
        int first = Math.min((int) (item / step), ranges.size() - 1);

        float range = step;
        float percent = (item - first * range) / range;

        Range<Float> r = ranges.get(first);

        float value = r.getLower() + (r.getUpper() - r.getLower()) * percent;
        // Position 250 gives band 2 and percent 0.5, which yields 3.0. The result is then rounded
        // to two decimals and clamped to 0.2 to 100.
        return Math.min(getMaxValue(), Math.max(Math.round(value * 100) / 100f, 0.2f));
    }

    public static int getMaxPosition() {
        return 600;
    }

    public static float getMaxValue() {
        return 100f;
    }
}
