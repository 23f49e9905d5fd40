package jp.co.cyberagent.android.gpuimage;

/**
 * The "Anaglyph" effect, drawn with the KEY_GPUAnaglyphFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class AnaglyphFilter extends UniformFilter {
    public AnaglyphFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUAnaglyphFilterFragmentShader));
    }
}
