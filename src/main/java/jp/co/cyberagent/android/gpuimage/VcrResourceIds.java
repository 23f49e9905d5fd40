/*
 * Static holder of the VCR overlay drawable ids, each field copying one id from the app's
 * R.drawable so overlay code can look up sprites without a Context. The class has only static
 * fields and nothing of its own to set up, so callers read the ids directly.
 */
package jp.co.cyberagent.android.gpuimage;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Drawables of the VCR overlay filters: the frame marker and the overlay sprites.
 */
public class VcrResourceIds {
    public static final int marker = R.drawable.vcr_marker;
    public static final int recTop = R.drawable.vcr_rec_top;
    public static final int timeBottomRight = R.drawable.vcr_time_bottom_right;
    public static final int timeTopRight = R.drawable.vcr_time_top_right;
    public static final int statusCenter = R.drawable.vcr_status_center;
    public static final int statusLower = R.drawable.vcr_status_lower;
    public static final int recSide = R.drawable.vcr_rec_side;
    public static final int timeRight = R.drawable.vcr_time_right;
    public static final int timeTopLeft = R.drawable.vcr_time_top_left;
    public static final int statusSide = R.drawable.vcr_status_side;
    public static final int blinkDot = R.drawable.vcr_blink_dot;
    public static final int statusTop = R.drawable.vcr_status_top;
    public static final int timeLeft = R.drawable.vcr_time_left;
    public static final int statusBottom = R.drawable.vcr_status_bottom;

    /**
     * Private so the class stays a plain id holder and cannot be instantiated elsewhere.
     */
    private VcrResourceIds() {
    }
}
