package jp.co.cyberagent.android.gpuimage;

/**
 * The "Glitch" effect, drawn with the KEY_GPUGlitchFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class GlitchFilter extends UniformFilter {
    public GlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUGlitchFilterFragmentShader));
    }
}
