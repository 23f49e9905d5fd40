/*
 * Holds the display state of one seek bar entry: its clip size, type, drawables, horizontal span
 * from startX to endX, and visibility, selection and enabled flags, all public except the index.
 */
package com.jalralin.track.seekbar;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.jalralin.baseutils.geometry.ImageSize;

public class SeekBarItem {

    public ImageSize clipInfo;

    private int index;

    public int type;

    public Drawable[] drawables;

    public boolean visible = true;

    public float startX;
    public float endX;

    public boolean selected = true;

    public boolean enabled = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    /**
     * Package-private, so only code in this package creates items; the paint is set to red stroke
     * here.
     */
    SeekBarItem() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);

    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
