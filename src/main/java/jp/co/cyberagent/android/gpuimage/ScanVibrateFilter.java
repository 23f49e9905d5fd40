package jp.co.cyberagent.android.gpuimage;

/**
 * The "ScanVibrate" effect, drawn with the KEY_GPUScanvibrateFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class ScanVibrateFilter extends UniformFilter {
    public ScanVibrateFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUScanvibrateFilterFragmentShader));
    }
}
