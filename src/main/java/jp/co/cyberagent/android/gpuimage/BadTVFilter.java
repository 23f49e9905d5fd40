package jp.co.cyberagent.android.gpuimage;

/**
 * The "BadTV" effect, drawn with the KEY_GPUBadTVFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 * createFilter does not build this one: it takes the instance cached for the drawing thread.
 */
public class BadTVFilter extends UniformFilter {
    public BadTVFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUBadTVFilterFragmentShader));
    }
}
