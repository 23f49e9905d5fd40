package jp.co.cyberagent.android.gpuimage;

/**
 * The "LightRays" effect, drawn with the KEY_GPULightRaysFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class LightRaysFilter extends UniformFilter {
    public LightRaysFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPULightRaysFilterFragmentShader));
    }
}
