package jp.co.cyberagent.android.gpuimage;

/**
 * The "Snow" effect, drawn with the KEY_GPUSnowFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class SnowFilter extends UniformFilter {
    public SnowFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSnowFilterFragmentShader));
    }
}
