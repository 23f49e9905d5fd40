package jp.co.cyberagent.android.gpuimage;

/**
 * The "TVGlitch" effect, drawn with the KEY_GPUTVGlitchFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class TVGlitchFilter extends UniformFilter {
    public TVGlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUTVGlitchFilterFragmentShader));
    }
}
