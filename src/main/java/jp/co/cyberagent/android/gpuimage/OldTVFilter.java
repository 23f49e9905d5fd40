package jp.co.cyberagent.android.gpuimage;

/**
 * The "OldTV" effect, drawn with the KEY_GPUBadTVFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 * There is no shader of its own for this effect; it draws with the bad-TV shader.
 */
public class OldTVFilter extends UniformFilter {
    public OldTVFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUBadTVFilterFragmentShader));
    }
}
