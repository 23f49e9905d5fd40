package jp.co.cyberagent.android.gpuimage;

/**
 * The "TV2Glitch" effect, drawn with the KEY_GPUTV2GlitchFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class TV2GlitchFilter extends UniformFilter {
    public TV2GlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUTV2GlitchFilterFragmentShader));
    }
}
