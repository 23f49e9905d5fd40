/*
 * Groups two plain filters built from two shader pairs, adding the first pair's filter before the
 * second's.
 */
package jp.co.cyberagent.android.gpuimage;

public class FilterPairGroup extends GPUImageFilterGroup {
    public FilterPairGroup(final String vertexShader1, final String fragmentShader1, final String vertexShader2, final String fragmentShader2) {
        super(null);

        addFilter(new GPUImageFilter(vertexShader1, fragmentShader1));
        addFilter(new GPUImageFilter(vertexShader2, fragmentShader2));
    }
}
