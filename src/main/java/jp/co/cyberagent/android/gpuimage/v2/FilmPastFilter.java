/*
 * Combines the pass-through vertex shader with the fragment source fetched for
 * KEY_GPUFilmPastFragmentShader. UniformFilter handles drawing and uniforms.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * The "FilmPast" effect.
 */
public class FilmPastFilter extends UniformFilter {
    public FilmPastFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmPastFragmentShader));
    }
}
