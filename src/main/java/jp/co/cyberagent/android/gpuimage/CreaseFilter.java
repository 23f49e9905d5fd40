package jp.co.cyberagent.android.gpuimage;

/**
 * The "Crease" effect, drawn with the KEY_GPUCreaseFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class CreaseFilter extends UniformFilter {
    public CreaseFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUCreaseFilterFragmentShader));
    }
}
