package jp.co.cyberagent.android.gpuimage;

/**
 * The "LightSnow" effect, drawn with the KEY_GPULightSnowFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class LightSnowFilter extends UniformFilter {
    public LightSnowFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPULightSnowFilterFragmentShader));
    }
}
