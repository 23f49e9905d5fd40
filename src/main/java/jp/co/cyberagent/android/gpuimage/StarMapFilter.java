package jp.co.cyberagent.android.gpuimage;

/**
 * The "StarMap" effect, drawn with the KEY_GPUStarMapFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class StarMapFilter extends UniformFilter {
    public StarMapFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUStarMapFilterFragmentShader));
    }
}
