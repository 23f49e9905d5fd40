/*
 * Holds the attribute array of the slide seek bars and the position of each attribute within it,
 * so code reading the typed array can name an attribute instead of using a raw position.
 */
package com.fenmelio.android.verticalslidevar;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Layout attributes of the seek bars (declare-styleable SlideSeekBar in attrs.xml). Both bars read
 * the same array, so the shared indices agree.
 */
final class Styleable {
    /**
     * ATTRS and VERTICAL_SEEK_BAR refer to the same array, so every index below is valid with
     * either one.
     */
    static final int[] ATTRS = R.styleable.SlideSeekBar;
    static final int[] VERTICAL_SEEK_BAR = R.styleable.SlideSeekBar;

    static final int THRESHOLD = R.styleable.SlideSeekBar_ssb_threshold;
    static final int SLOP = R.styleable.SlideSeekBar_ssb_slop;
    static final int THUMB_WIDTH = R.styleable.SlideSeekBar_ssb_thumbWidth;
    static final int THUMB_HEIGHT = R.styleable.SlideSeekBar_ssb_thumbHeight;
    static final int TICK_WIDTH = R.styleable.SlideSeekBar_ssb_tickWidth;
    static final int SIDE_PADDING = R.styleable.SlideSeekBar_ssb_sidePadding;
    static final int TRACK_WIDTH = R.styleable.SlideSeekBar_ssb_trackWidth;
    static final int ADSORB_PERCENT_PROVIDER = R.styleable.SlideSeekBar_ssb_adsorbPercentProvider;
    static final int LEFT_ICON = R.styleable.SlideSeekBar_ssb_leftIcon;
    static final int RIGHT_ICON = R.styleable.SlideSeekBar_ssb_rightIcon;
    static final int TRACK_DRAWABLE = R.styleable.SlideSeekBar_ssb_trackDrawable;
    /**
     * These last four index the platform's own android attributes that the same styleable lists,
     * not the ssb ones.
     */
    static final int PROGRESS_DRAWABLE = R.styleable.SlideSeekBar_android_progressDrawable;
    static final int THUMB = R.styleable.SlideSeekBar_android_thumb;
    static final int MAX = R.styleable.SlideSeekBar_android_max;
    static final int PROGRESS = R.styleable.SlideSeekBar_android_progress;

    /**
     * Never instantiated; only the static constants are used.
     */
    private Styleable() {
    }
}
