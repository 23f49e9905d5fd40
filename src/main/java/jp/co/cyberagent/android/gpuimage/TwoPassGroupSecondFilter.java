package jp.co.cyberagent.android.gpuimage;

/**
 * A pass of TwoPassGroupFilter; that group is all that is known of it, so it draws its input
 * unchanged.
 */
public class TwoPassGroupSecondFilter extends UniformFilter {
    public TwoPassGroupSecondFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
