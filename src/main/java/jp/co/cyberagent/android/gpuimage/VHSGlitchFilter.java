package jp.co.cyberagent.android.gpuimage;

/**
 * The "VHSGlitch" effect, drawn with the KEY_GPUVHSGlitchFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class VHSGlitchFilter extends UniformFilter {
    public VHSGlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUVHSGlitchFilterFragmentShader));
    }
}
