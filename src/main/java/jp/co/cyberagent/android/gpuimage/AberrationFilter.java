package jp.co.cyberagent.android.gpuimage;

/**
 * The "Aberration" effect, drawn with the KEY_GPUAberrationFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class AberrationFilter extends UniformFilter {
    public AberrationFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUAberrationFilterFragmentShader));
    }
}
