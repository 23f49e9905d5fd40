package jp.co.cyberagent.android.gpuimage;

/**
 * The "Soul" effect, drawn with the KEY_GPUSoulFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class SoulFilter extends UniformFilter {
    public SoulFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSoulFilterFragmentShader));
    }
}
