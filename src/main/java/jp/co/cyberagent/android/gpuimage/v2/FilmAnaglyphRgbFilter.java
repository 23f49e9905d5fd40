package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * Last pass of the cassette and fish-eye VCR groups: RGB split.
 */
public class FilmAnaglyphRgbFilter extends UniformFilter {
    public FilmAnaglyphRgbFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmAnaglyphRgbFragmentShader));
    }
}
