package com.jalralin.track.seekbar;

/**
 * A width paired with an array of indexes, holding no logic.
 */
public class ItemSpan {
    float width;
    int[] indexes;
}
