/*
 * Renders the input through a fragment shader fetched from the native library that also samples a
 * noise texture decoded from a bundled resource. The noise texture is loaded on the first draw
 * after onInit, bound to unit 3 beside the input on unit 0, and deleted in onDestroy. A
 * noiseTexture of -1 means none is loaded.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.BitmapUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class SnowflakesFilter extends UniformFilter {
    private int noiseLocation;
    private int noiseTexture;

    public SnowflakesFilter() {
        super("uniform mat4 uMVPMatrix;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPUSnowflakesFilterFragmentShader));
    }

    @Override
    public void onInit() {
        super.onInit();
        noiseLocation = GLES20.glGetUniformLocation(getProgram(), "noiseTexture");

        // Queued rather than run here, so the upload happens inside onDraw via
        // runPendingOnDrawTasks, on the thread that holds the GL context.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadNoiseTexture();
            }
        });
    }

    private void loadNoiseTexture() {
        // Set to -1 first so every early return below leaves the marker that onDraw and onDestroy
        // check.
        noiseTexture = -1;

        Context context = AppConfig.getInstance().getContext();
        if (context == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), ResourceIds.snowflakesNoise);

        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        if (!OpenGlUtils.isBitmapUsable(bitmap)) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // -1 requests a new texture id.
        noiseTexture = OpenGlUtils.loadTexture(bitmap, -1, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (noiseTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{noiseTexture}, 0);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public boolean needsInputSize() {
        return true;
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        // Queued tasks, including the noise load, run after the program is made current, so any
        // uniform they set goes to this program.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        ((Buffer) vertexBuffer).position(0);
        // Two floats per vertex; four vertices form the triangle strip drawn below.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        ((Buffer) textureBuffer).position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }

        // If loading failed, the draw still runs, with nothing bound for the noise sampler.
        if (noiseTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTexture);
            GLES20.glUniform1i(noiseLocation, 3);
        }
        // Hook for subclasses to set extra state just before the draw call.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinds only the active unit, which is unit 3 when the noise texture was bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
