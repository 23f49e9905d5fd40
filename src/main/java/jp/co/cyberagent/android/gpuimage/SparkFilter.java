package jp.co.cyberagent.android.gpuimage;

/**
 * The "Spark" effect, drawn with the KEY_GPUSparkFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class SparkFilter extends UniformFilter {
    public SparkFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSparkFilterFragmentShader));
    }
}
