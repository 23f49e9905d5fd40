/*
 * A colour effect that draws through the pass-through vertex shader and the fragment shader the
 * native library returns for the FilmSilent key.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * The "FilmSilent" effect.
 */
public class FilmSilentFilter extends UniformFilter {
    public FilmSilentFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmSilentFragmentShader));
    }
}
