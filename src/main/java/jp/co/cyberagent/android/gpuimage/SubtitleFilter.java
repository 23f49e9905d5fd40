package jp.co.cyberagent.android.gpuimage;

/**
 * Made for the "GPUTestFilter" effect name, which has no shader of its own: it draws the frame
 * unchanged.
 */
public class SubtitleFilter extends UniformFilter {
    public SubtitleFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
