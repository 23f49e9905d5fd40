package jp.co.cyberagent.android.gpuimage;

/**
 * The "Shadow" effect, drawn with the KEY_GPUShadowFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class ShadowFilter extends UniformFilter {
    public ShadowFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUShadowFilterFragmentShader));
    }
}
