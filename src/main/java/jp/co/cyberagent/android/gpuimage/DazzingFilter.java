package jp.co.cyberagent.android.gpuimage;

/**
 * The "Dazzing" effect, drawn with the KEY_GPUDazzingFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class DazzingFilter extends UniformFilter {
    public DazzingFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUDazzingFilterFragmentShader));
    }
}
