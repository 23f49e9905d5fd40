/*
 * Combines the pass-through vertex shader with the fragment source fetched for
 * KEY_GPUFilmOldFragmentShader. UniformFilter handles drawing and uniforms.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * The "FilmOld" effect.
 */
public class FilmOldFilter extends UniformFilter {
    public FilmOldFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmOldFragmentShader));
    }
}
