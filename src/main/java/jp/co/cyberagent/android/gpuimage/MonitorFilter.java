package jp.co.cyberagent.android.gpuimage;

/**
 * The "Monitor" effect, drawn with the KEY_GPUMonitorFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class MonitorFilter extends UniformFilter {
    public MonitorFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUMonitorFilterFragmentShader));
    }
}
