package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split2" effect, drawn with the KEY_GPUSplit2FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Split2Filter extends UniformFilter {
    public Split2Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSplit2FilterFragmentShader));
    }
}
