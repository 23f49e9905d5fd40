/*
 * Holds drawable ids of noise images; NoiseLineFilter returns noiseTexture for NoiseTextureFilter
 * to bind on texture unit 3.
 */
package jp.co.cyberagent.android.gpuimage;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Drawables sampled by the noise-based filters.
 */
public class ResourceIds {
    public static final int noiseTexture = R.drawable.gpu_noise_texture;
    public static final int snowflakesNoise = R.drawable.gpu_snowflakes_noise;

    private ResourceIds() {
    }
}
