package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror4" effect, drawn with the KEY_GPUMirror4FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Mirror4Filter extends UniformFilter {
    public Mirror4Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUMirror4FilterFragmentShader));
    }
}
