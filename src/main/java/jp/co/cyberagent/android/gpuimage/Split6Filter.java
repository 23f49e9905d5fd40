package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split6" effect, drawn with the KEY_GPUSplit6FilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class Split6Filter extends UniformFilter {
    public Split6Filter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSplit6FilterFragmentShader));
    }
}
