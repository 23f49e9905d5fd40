/*
 * Combines the pass-through vertex shader with the fragment source fetched for
 * KEY_GPUFilmBwFragmentShader. UniformFilter handles drawing and uniforms.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * The "Film" effect (black-and-white film).
 */
public class FilmFilter extends UniformFilter {
    public FilmFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmBwFragmentShader));
    }
}
