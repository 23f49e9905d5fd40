package jp.co.cyberagent.android.gpuimage;

/**
 * The "Pixel" effect, drawn with the KEY_GPUPixelFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class PixelFilter extends UniformFilter {
    public PixelFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUPixelFilterFragmentShader));
    }

    @Override
    public boolean needsInputSize() {
        // Works in pixels, so the shader needs the frame size.
        return true;
    }
}
