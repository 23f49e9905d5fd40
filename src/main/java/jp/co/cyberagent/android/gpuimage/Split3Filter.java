package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split3" effect, drawn with the KEY_GPUSplit3FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Split3Filter extends UniformFilter {
    public Split3Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSplit3FilterFragmentShader));
    }
}
