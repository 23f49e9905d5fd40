package jp.co.cyberagent.android.gpuimage;

/**
 * The "NoiseLine" effect: lines drawn from the noise texture, which f_2 binds on unit 3.
 */
public class NoiseLineFilter extends f_2 {
    public NoiseLineFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUNoiseLineFilterFragmentShader));
    }

    @Override
    protected int p() {
        return ResourceIds.noiseTexture;
    }
}
