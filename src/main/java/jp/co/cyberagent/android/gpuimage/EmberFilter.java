package jp.co.cyberagent.android.gpuimage;

/**
 * The "Ember" effect, drawn with the KEY_GPUEmberFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class EmberFilter extends UniformFilter {
    public EmberFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUEmberFilterFragmentShader));
    }
}
