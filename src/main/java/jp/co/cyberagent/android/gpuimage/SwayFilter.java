package jp.co.cyberagent.android.gpuimage;

/**
 * The "Sway" effect, drawn with the KEY_GPUSwayFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class SwayFilter extends UniformFilter {
    public SwayFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSwayFilterFragmentShader));
    }
}
