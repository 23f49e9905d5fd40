package com.jalralin.instashot.util;

/**
 * Converts the player's normalised coordinates (-1 to 1, y up) to pixels of a render rect
 * (0 to size, y down).
 */
public class CoordinateConverter {

    /** For example -1 gives 0, 0 gives width / 2 and 1 gives width. */
    public static float toScreenX(float x, int width) {
        return (x + 1f) * width / 2f;
    }

    /** For example 1 gives 0, 0 gives height / 2 and -1 gives height. */
    public static float toScreenY(float y, int height) {
        return (1f - y) * height / 2f;
    }
}
