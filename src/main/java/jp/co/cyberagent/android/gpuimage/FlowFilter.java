package jp.co.cyberagent.android.gpuimage;

/**
 * The "Flow" effect, drawn with the KEY_GPUFlowFilterFragmentShader shader. Level, time,
 * photo flag and frame size are the uniforms UniformFilter sets.
 */
public class FlowFilter extends UniformFilter {
    public FlowFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUFlowFilterFragmentShader));
    }
}
