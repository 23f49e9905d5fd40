package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchTwist" effect, drawn with the KEY_GPUGlitchTwistFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class GlitchTwistFilter extends UniformFilter {
    public GlitchTwistFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUGlitchTwistFilterFragmentShader));
    }
}
