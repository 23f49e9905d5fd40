/*
 * Draws the input texture on unit 0 together with an extra image on unit 3 for a subclass's
 * shader. onInit finds the sampler uniform and queues loadNoiseTexture with runOnDraw. That task
 * executes inside runPendingOnDrawTasks at the top of the next onDraw, so the upload happens on
 * the drawing thread. onDraw then binds both textures and draws the quad. onDestroy deletes the
 * extra texture unless it is marked -1.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.BitmapUtils;

import java.nio.FloatBuffer;

/**
 * Base for filters that sample a second image from texture unit 3 through the "noiseTexture"
 * uniform. Subclasses supply the image as a resource id from getNoiseResourceId() or as a bitmap
 * from getNoiseBitmap().
 */
public abstract class NoiseTextureFilter extends UniformFilter {
    private int noiseTextureLocation;
    /**
     * Starts at 0 from Java's default. It becomes -1 or a real texture name once the queued load
     * has run.
     */
    private int noiseTextureId;

    public NoiseTextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    protected abstract int getNoiseResourceId();

    /**
     * Returning null, as here, makes loadNoiseTexture decode getNoiseResourceId() instead.
     */
    protected Bitmap getNoiseBitmap() {
        return null;
    }

    // Loads the noise bitmap into texture unit 3; noiseTextureId stays -1 on failure
    private void loadNoiseTexture() {
        // Set first, so each early return below leaves the texture marked as absent.
        noiseTextureId = -1;
        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            return;
        }
        // A non-null bitmap from getNoiseBitmap() takes precedence, and getNoiseResourceId() is then
        // never consulted.
        Bitmap bitmap = getNoiseBitmap() != null ? getNoiseBitmap() : BitmapUtils.decodeResource(context.getResources(), getNoiseResourceId());
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        if (!OpenGlUtils.isBitmapUsable(bitmap)) {
            return;
        }
        // Unit 3 is selected again right before the upload, so the new texture is created while
        // unit 3 is active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Passing -1 as the existing id asks loadTexture for a new texture name, not a reuse of an
        // old one.
        noiseTextureId = OpenGlUtils.loadTexture(bitmap, -1, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // -1 marks a failed or skipped load, with nothing to delete.
        if (noiseTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{noiseTextureId}, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.noiseTextureLocation = GLES20.glGetUniformLocation(getProgram(), "noiseTexture");
        // Deferred instead of loaded here. The task runs in runPendingOnDrawTasks during the next
        // onDraw, after glUseProgram.
        runOnDraw(new Runnable() {

            public void run() {
                NoiseTextureFilter.this.loadNoiseTexture();
            }
        });
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Making the program current first means any queued uniform writes in the pending tasks
        // reach this program.
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        // Before initialization the pending tasks still run, but nothing is drawn.
        if (this.mIsInitialized) {
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
            // With -1 there is no input texture, and whatever is bound on unit 0 stays.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(this.mGLUniformTexture, 0);
            }
            if (this.noiseTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.noiseTextureId);
                // The sampler gets the unit index 3, not the texture name.
                GLES20.glUniform1i(this.noiseTextureLocation, 3);
            }
            onDrawArraysPre();
            // 4 vertices make the two triangles of the full quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
            // This unbinds only on the active unit, which is 3 after a noise bind unless
            // onDrawArraysPre changed it. Unit 0 can keep the input bound.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
