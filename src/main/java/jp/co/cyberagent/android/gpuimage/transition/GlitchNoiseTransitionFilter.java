/*
 * Transition whose shader also samples a noise image decoded from app resources. The constructor
 * queues loadNoiseTexture through runOnDraw, so the texture is created on the GL thread at the
 * first draw, before applyUniforms runs in that same draw. applyUniforms then binds it to unit 5
 * each draw, and destroy deletes it.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.ResourceIds;
import jp.co.cyberagent.android.gpuimage.ShaderKey;

public class GlitchNoiseTransitionFilter extends GPUImageTransitionFilter {

    private int noiseTextureHandle;
    private int noiseTextureId;

    public GlitchNoiseTransitionFilter() {
        super();
        noiseTextureHandle = GLES20.glGetUniformLocation(program, "noiseTexture");
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadNoiseTexture();
            }
        });
    }

    private void loadNoiseTexture() {
        // Reset first so any early return below leaves -1, which applyUniforms and destroy treat
        // as no texture.
        noiseTextureId = -1;

        Context context = AppConfig.getInstance().getContext();
        if (context == null)
            return;

        Bitmap texture = BitmapUtils.decodeResource(context.getResources(), ResourceIds.noiseTexture);
        if (!BitmapUtils.isValid(texture)) {
            return;
        }

        // Unit 5 is active while the texture is created, the same unit applyUniforms binds it to,
        // so the inputs on units 3 and 4 stay bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        if (!OpenGlUtils.isBitmapUsable(texture)) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);

        noiseTextureId = OpenGlUtils.loadTexture(texture, -1, true);
    }


    @Override
    public void destroy() {
        super.destroy();

        if (noiseTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{noiseTextureId}, 0);
        }

    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        if (noiseTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTextureId);
            GLES20.glUniform1i(noiseTextureHandle, 5);
        }
    }

    @Override
    String getFragmentShader() {

        return GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_ISGlitchNoiseTransitionFilterFshFragmentShader);
    }

}
