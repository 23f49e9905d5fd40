/*
 * Exposes the AnimCircleView attribute array and the positions of its color and stroke width
 * attributes within it.
 */
package com.jalralin.baseutils;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The styleable attributes read by the base widgets.
 */
public class StyleableIds {
    /**
     * The two indices below are only meaningful with this array.
     */
    public static final int[] ANIM_CIRCLE_VIEW = R.styleable.AnimCircleView;
    public static final int ANIM_CIRCLE_VIEW_COLOR = R.styleable.AnimCircleView_acv_color;
    public static final int ANIM_CIRCLE_VIEW_STROKE_WIDTH = R.styleable.AnimCircleView_acv_strokeWidth;
}
