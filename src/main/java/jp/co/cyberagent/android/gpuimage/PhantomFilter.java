package jp.co.cyberagent.android.gpuimage;

/**
 * The "Phantom" effect, drawn with the KEY_GPUPhantomFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class PhantomFilter extends UniformFilter {
    public PhantomFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUPhantomFilterFragmentShader));
    }
}
