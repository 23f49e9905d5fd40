package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchMpeg" effect, drawn with the KEY_GPUGlitchMpegFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class GlitchMpegFilter extends UniformFilter {
    public GlitchMpegFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUGlitchMpegFilterFragmentShader));
    }
}
