package com.jalralin.track.seekbar;

/**
 * An offset paired with an array of scroll params, holding no logic.
 */
public class ItemSpan {
    float offset;
    int[] params;
}
