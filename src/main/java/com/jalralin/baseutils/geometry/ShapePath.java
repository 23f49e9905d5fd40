package com.jalralin.baseutils.geometry;

import android.graphics.Path;

/**
 * A closed outline that can be drawn and clipped to like any Path.
 */
public class ShapePath extends Path {
}
