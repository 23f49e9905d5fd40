package jp.co.cyberagent.android.gpuimage;

/**
 * The "Negative" effect, drawn with the KEY_GPUNegativeFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class NegativeFilter extends UniformFilter {
    public NegativeFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUNegativeFilterFragmentShader));
    }
}
