/*
 * Plain holder pairing a bitmap with a float offset and a cell.
 */
package com.jalralin.track.seekbar;

import android.graphics.Bitmap;

public class TimelineThumbnail {
    public Bitmap bitmap;
    public float offset;
    public CellItemInfo item;
}
