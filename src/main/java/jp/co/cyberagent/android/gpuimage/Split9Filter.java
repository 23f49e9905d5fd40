package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split9" effect, drawn with the KEY_GPUSplit9FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Split9Filter extends UniformFilter {
    public Split9Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSplit9FilterFragmentShader));
    }
}
