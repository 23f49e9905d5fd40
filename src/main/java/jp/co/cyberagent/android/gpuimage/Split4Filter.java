package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split4" effect, drawn with the KEY_GPUSplit4FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Split4Filter extends UniformFilter {
    public Split4Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSplit4FilterFragmentShader));
    }
}
