package jp.co.cyberagent.android.gpuimage;

/**
 * A pass of the l1 group; l1 is all that is known of it, so it draws its input unchanged.
 */
public class e0 extends UniformFilter {
    public e0() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
