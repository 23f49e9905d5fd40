package jp.co.cyberagent.android.gpuimage;

/**
 * The "HeartBeat" effect, drawn with the KEY_GPUHeartBeatFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class HeartBeatFilter extends UniformFilter {
    public HeartBeatFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUHeartBeatFilterFragmentShader));
    }
}
