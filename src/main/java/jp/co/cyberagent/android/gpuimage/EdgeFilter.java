package jp.co.cyberagent.android.gpuimage;

/**
 * The "Edge" effect, drawn with the KEY_GPUEdgeFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class EdgeFilter extends UniformFilter {
    public EdgeFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUEdgeFilterFragmentShader));
    }

    @Override
    public boolean needsInputSize() {
        // Works in pixels, so the shader needs the frame size.
        return true;
    }
}
