package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchBurr" effect, drawn with the KEY_GPUGlitchBurrFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class GlitchBurrFilter extends UniformFilter {
    public GlitchBurrFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUGlitchBurrFilterFragmentShader));
    }
}
