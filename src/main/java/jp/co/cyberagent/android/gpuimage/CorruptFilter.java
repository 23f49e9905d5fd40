package jp.co.cyberagent.android.gpuimage;

/**
 * The "Corrupt" effect, drawn with the KEY_GPUCorruptFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class CorruptFilter extends UniformFilter {
    public CorruptFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUCorruptFilterFragmentShader));
    }
}
