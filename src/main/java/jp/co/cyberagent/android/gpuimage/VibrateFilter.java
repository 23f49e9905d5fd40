package jp.co.cyberagent.android.gpuimage;

/**
 * The "Vibrate" effect, drawn with the KEY_GPUVibrateFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class VibrateFilter extends UniformFilter {
    public VibrateFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUVibrateFilterFragmentShader));
    }
}
