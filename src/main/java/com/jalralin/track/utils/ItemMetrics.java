/*
 * Mutable holder for corner radii, x and y offsets and a radius.
 */
package com.jalralin.track.utils;

public class ItemMetrics {
    public float[] cornerRadii;
    public float offsetX;
    public float offsetY;
    public float radius;
}
