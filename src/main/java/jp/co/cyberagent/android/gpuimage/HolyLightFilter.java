package jp.co.cyberagent.android.gpuimage;

/**
 * The "HolyLight" effect, drawn with the KEY_GPUAngelLightFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 * Drawn with the angel-light shader.
 */
public class HolyLightFilter extends UniformFilter {
    public HolyLightFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUAngelLightFilterFragmentShader));
    }
}
