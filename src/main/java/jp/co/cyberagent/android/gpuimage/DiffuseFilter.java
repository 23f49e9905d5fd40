package jp.co.cyberagent.android.gpuimage;

/**
 * The "Diffuse" effect, drawn with the KEY_GPUDiffuseFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class DiffuseFilter extends UniformFilter {
    public DiffuseFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUDiffuseFilterFragmentShader));
    }

    @Override
    public boolean needsInputSize() {
        // Works in pixels, so the shader needs the frame size.
        return true;
    }
}
