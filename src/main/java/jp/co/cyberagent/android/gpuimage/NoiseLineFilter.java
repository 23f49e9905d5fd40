package jp.co.cyberagent.android.gpuimage;

/**
 * The "NoiseLine" effect: lines drawn from the noise texture, which NoiseTextureFilter binds on
 * unit 3.
 */
public class NoiseLineFilter extends NoiseTextureFilter {
    public NoiseLineFilter() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUNoiseLineFilterFragmentShader));
    }

    @Override
    protected int getNoiseResourceId() {
        return ResourceIds.noiseTexture;
    }
}
