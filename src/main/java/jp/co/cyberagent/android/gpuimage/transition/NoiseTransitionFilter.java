package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

/**
 * Transition that binds a noise texture to unit 5 on each draw and deletes it on destroy, doing
 * each only when the id is not -1.
 */
public class NoiseTransitionFilter extends GPUImageTransitionFilter {
    private int noiseTextureHandle;
    /**
     * -1 means no noise texture, so neither applyUniforms nor destroy touches texture 0.
     */
    private int noiseTextureId = -1;

    public NoiseTransitionFilter() {
        super();
        noiseTextureHandle = GLES20.glGetUniformLocation(program, "noiseTexture");
    }

    @Override
    public void destroy() {
        super.destroy();

        // glDeleteTextures takes an array, so the single id is wrapped in a one-element array.
        if (noiseTextureId != -1) {

            GLES20.glDeleteTextures(1, new int[]{noiseTextureId}, 0);
        }

    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        // Unit 5 is past the base's units 3 and 4, so the two inputs stay bound.
        if (noiseTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTextureId);
            GLES20.glUniform1i(noiseTextureHandle, 5);
        }
    }

    @Override
    String getFragmentShader() {
        return "";
    }

}
