/*
 * Combines the pass-through vertex shader with the fragment source that GPUImageNativeLibrary
 * returns for KEY_GPUFilmCassetteFragmentShader. Drawing and uniforms come from UniformFilter.
 */
package jp.co.cyberagent.android.gpuimage.v2;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.ShaderKey;
import jp.co.cyberagent.android.gpuimage.UniformFilter;

/**
 * Base pass of the time overlay (cassette look).
 */
public class FilmCassetteFilter extends UniformFilter {
    public FilmCassetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFilmCassetteFragmentShader));
    }
}
