package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror2" effect, drawn with the KEY_GPUMirror2FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Mirror2Filter extends UniformFilter {
    public Mirror2Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUMirror2FilterFragmentShader));
    }
}
