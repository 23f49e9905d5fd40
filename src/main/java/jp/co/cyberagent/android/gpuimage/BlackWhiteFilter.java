package jp.co.cyberagent.android.gpuimage;

/**
 * The "BlackWhite" effect, drawn with the KEY_GPUBlackWhiteFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class BlackWhiteFilter extends UniformFilter {
    public BlackWhiteFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUBlackWhiteFilterFragmentShader));
    }
}
