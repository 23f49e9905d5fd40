package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * First pass of the cassette and fish-eye VCR groups: film sharpening.
 */
public class FilmSharpenFilter extends UniformFilter {
    public FilmSharpenFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmSharpenFragmentShader));
    }
}
