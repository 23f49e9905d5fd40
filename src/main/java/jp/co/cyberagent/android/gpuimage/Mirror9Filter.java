package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror9" effect, drawn with the KEY_GPUMirror9FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Mirror9Filter extends UniformFilter {
    public Mirror9Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUMirror9FilterFragmentShader));
    }
}
