package jp.co.cyberagent.android.gpuimage;

/**
 * The "FlashLight" effect, drawn with the KEY_GPUFlashLightFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class FlashLightFilter extends UniformFilter {
    public FlashLightFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFlashLightFilterFragmentShader));
    }
}
