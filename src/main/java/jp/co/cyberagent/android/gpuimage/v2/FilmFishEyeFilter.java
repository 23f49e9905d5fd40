package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * Base pass of the REC overlay (fish-eye DV look).
 */
public class FilmFishEyeFilter extends UniformFilter {
    public FilmFishEyeFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmFishEyeFragmentShader));
    }
}
