package jp.co.cyberagent.android.gpuimage;

/**
 * The "Blushing" effect, drawn with the KEY_GPUBlushingFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class BlushingFilter extends UniformFilter {
    public BlushingFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUBlushingFilterFragmentShader));
    }
}
