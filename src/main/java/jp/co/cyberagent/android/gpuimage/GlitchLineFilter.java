package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchLine" effect, drawn with the KEY_GPULineGlitchFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class GlitchLineFilter extends UniformFilter {
    public GlitchLineFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPULineGlitchFilterFragmentShader));
    }
}
