package jp.co.cyberagent.android.gpuimage;

/**
 * The "StarMapFilterV2" effect, drawn with the KEY_GPUStarMapFilterV2FragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class StarMapFilterV2 extends UniformFilter {
    public StarMapFilterV2() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUStarMapFilterV2FragmentShader));
    }
}
