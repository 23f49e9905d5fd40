package jp.co.cyberagent.android.gpuimage;

/**
 * The "RGBShadow" effect, drawn with the KEY_GPURGBShadowFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class RGBShadowFilter extends UniformFilter {
    public RGBShadowFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPURGBShadowFilterFragmentShader));
    }
}
