package jp.co.cyberagent.android.gpuimage;

/**
 * The "Wave2" effect, drawn with the KEY_GPUWave2FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Wave2Filter extends UniformFilter {
    public Wave2Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUWave2FilterFragmentShader));
    }
}
