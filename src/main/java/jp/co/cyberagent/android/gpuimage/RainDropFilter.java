package jp.co.cyberagent.android.gpuimage;

/**
 * The "RainDrop" effect, drawn with the KEY_GPURainDropFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class RainDropFilter extends UniformFilter {
    public RainDropFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPURainDropFilterFragmentShader));
    }
}
