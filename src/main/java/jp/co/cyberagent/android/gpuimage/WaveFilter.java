package jp.co.cyberagent.android.gpuimage;

/**
 * The "Wave" effect, drawn with the KEY_GPUWaveFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class WaveFilter extends UniformFilter {
    public WaveFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUWaveFilterFragmentShader));
    }
}
