/*
 * Renders a VHS-style effect whose native fragment shader samples the frame on texture unit 0 and
 * a noise bitmap on unit 3. onInit looks up the noiseTexture uniform and queues the bitmap upload
 * with runOnDraw, so the upload runs inside the next onDraw, after glUseProgram, rather than
 * during init. Each draw then binds both textures and draws one four-vertex triangle strip.
 * onDestroy deletes the noise texture when one was created.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.BitmapUtils;

public class RevisitedVHSFilter extends UniformFilter {

	private int noiseTextureLocation;
	/**
	 * Holds -1 until an upload succeeds; onDraw and onDestroy both skip the noise texture while it
	 * is -1.
	 */
	private int noiseTextureId;
	
    public RevisitedVHSFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.getShaderSource(ShaderKey.KEY_GPURevisitedVHSFilterFragmentShader));
    }

    // 把噪声纹理加载到纹理单元3
    private void loadNoiseTexture() {
    	// Reset first so every early return below leaves -1, which the draw path and onDestroy() both
    	// treat as no noise texture.
    	noiseTextureId = -1;
    	// With no app context or an unusable bitmap the method returns early, and onDraw then
    	// skips binding unit 3.
    	Context ctx = AppConfig.getInstance().getContext();
        if (ctx == null) {
            return;
        }
        Bitmap tex = BitmapUtils.decodeResource(ctx.getResources(), ResourceIds.noiseTexture);
        if (!BitmapUtils.isValid(tex)) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);   
    	if (!OpenGlUtils.isBitmapUsable(tex)) {
    		return;
    	}
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
    	noiseTextureId = OpenGlUtils.loadTexture(tex, -1, true);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (noiseTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{noiseTextureId}, 0);
    	}
    }

	@Override
	public void onInit() {
		super.onInit();
		noiseTextureLocation = GLES20.glGetUniformLocation(getProgram(), "noiseTexture");
		runOnDraw (new Runnable() {
			@Override
			public void run() {
				loadNoiseTexture();
			}
		});
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
	}

	@Override
	public void onDraw(int textureId, FloatBuffer vertices, FloatBuffer textureCoordinates) {
        GLES20.glUseProgram(mGLProgId);

        // Runs the queued loadNoiseTexture on the first draw, before the binds below read
        // noiseTextureId, so noise is already present in that same frame.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        vertices.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        textureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        if (noiseTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, noiseTextureId);
            // Sampler value 3 must match the GL_TEXTURE3 unit the noise was bound to just above.
            GLES20.glUniform1i(noiseTextureLocation, 3);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // This unbinds only the unit active last, which is unit 3 when noise was bound and unit 0
        // when only the frame was bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public boolean needsInputSize() {
		return true;
	}
}
