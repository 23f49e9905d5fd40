package jp.co.cyberagent.android.gpuimage;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Drawables of the effect filters under the letters their callers use: a is the VCR frame marker,
 * e to q the VCR overlay sprites.
 */
public class q2 {
    public static final int a = R.drawable.vcr_marker;
    public static final int e = R.drawable.vcr_rec_top;
    public static final int f = R.drawable.vcr_time_bottom_right;
    public static final int g = R.drawable.vcr_time_top_right;
    public static final int h = R.drawable.vcr_status_center;
    public static final int i = R.drawable.vcr_status_lower;
    public static final int j = R.drawable.vcr_rec_side;
    public static final int k = R.drawable.vcr_time_right;
    public static final int l = R.drawable.vcr_time_top_left;
    public static final int m = R.drawable.vcr_status_side;
    public static final int n = R.drawable.vcr_blink_dot;
    public static final int o = R.drawable.vcr_status_top;
    public static final int p = R.drawable.vcr_time_left;
    public static final int q = R.drawable.vcr_status_bottom;

    private q2() {
    }
}
