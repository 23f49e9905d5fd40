package com.jalralin.track.layouts;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.track.utils.BaseItemRenderer;

/**
 * The style of one track's items: colours, paddings, handles, icon, label and waveform, plus the
 * slider state (mode, enabled) that TrackItemRenderer keeps in it.
 */
public class TrackDecorator {

    /** No handle or body is active. */
    public static final int MODE_NONE = -1;
    /** The left handle is being dragged. */
    public static final int MODE_LEFT = 0;
    /** The right handle is being dragged. */
    public static final int MODE_RIGHT = 1;
    /** The whole item is being dragged. */
    public static final int MODE_BODY = 2;
    /** The item is selected. */
    public static final int MODE_SELECTED = 3;

    public int backgroundColor;
    public float alpha = 1.0f;
    public int textColor;
    public float textSize;
    public Typeface typeface;
    public int cornerRadius;
    public int padding;
    public float bottomMargin;

    /** Left, top and right offsets of the icon, used by LabelRenderer. */
    public float[] iconOffsets = new float[3];
    /** Left and top offsets of the text, used by LabelRenderer. */
    public float[] textOffsets = new float[3];
    /** Left, top, right and bottom paddings of the icon, used by IconItemRenderer. */
    public float[] iconPadding = new float[4];
    /** Left, top, right and bottom paddings of the text. */
    public float[] textPadding = new float[4];
    public float textOffset;
    public boolean showIcon = true;

    /** Left handle, centre icon and right handle. */
    public Drawable[] drawables = new Drawable[3];
    public ImageSize handleSize = new ImageSize(0, 0);
    public float iconSize;
    public float extent;
    public Drawable waveform;
    public BaseItemRenderer layoutHelper;

    public int mode = MODE_NONE;
    public boolean enabled = true;

    public final Border border = new Border();
    public final Shadow metrics = new Shadow();

    public static class Border {
        public float width;
        public float radius;
    }

    public static class Shadow {
        public float offsetX;
        public float offsetY;
        public float radius;
        public float[] cornerRadii;
    }

    public static String getStateTypeName(int mode) {
        switch (mode) {
            case MODE_LEFT:
                return "LEFT";
            case MODE_RIGHT:
                return "RIGHT";
            case MODE_BODY:
                return "BODY";
            case MODE_SELECTED:
                return "SELECTED";
            default:
                return "NONE";
        }
    }
}
