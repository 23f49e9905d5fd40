package jp.co.cyberagent.android.gpuimage;

/**
 * The "Crosshatch" effect, drawn with the KEY_GPUCrosshatchFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class CrosshatchFilter extends UniformFilter {
    public CrosshatchFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUCrosshatchFilterFragmentShader));
    }

    @Override
    public boolean needsInputSize() {
        // Works in pixels, so the shader needs the frame size.
        return true;
    }
}
