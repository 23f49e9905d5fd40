/*
 * GL renderer that records the surface size whenever it changes and passes it to the VideoPlayer
 * on every frame. Any exception from setSize is logged and reported to Crashlytics as a
 * DrawFrameException, so it does not escape onDrawFrame. Surface creation is only logged.
 */
package com.jalralin.mvp.presenter;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.exception.DrawFrameException;
import com.jalralin.instashot.widget.GLTextureView;
import com.jalralin.utils.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TextureRenderer implements GLTextureView.TextureViewListener, GLSurfaceView.Renderer, GLThreadRenderer.RenderListener {
    private int viewWidth;
    private int viewHeight;
    private VideoPlayer videoPlayer;

    TextureRenderer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The lock is the class object, so drawing is serialized across all TextureRenderer
        // instances, not just this one.
        synchronized (TextureRenderer.class) {
            if (videoPlayer != null) {
                try {
                    this.videoPlayer.setSize(viewWidth, viewHeight);
                } catch (Exception e) {
                    String desc = AppUtils.stackTraceToString(e);
                    AppLogger.logError("TextureRenderer", desc);
                    FirebaseCrashlytics.getInstance().recordException(new DrawFrameException(e));
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AppLogger.logInfo("TextureRenderer", "surfaceChanged, width:" + width + ",height:" + height);
        // The size is stored for the next onDrawFrame; before the first surface change both values
        // are 0.
        viewWidth = width;
        viewHeight = height;
        // The viewport is set to the full surface so drawing uses the new size.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AppLogger.logInfo("TextureRenderer", "surfaceCreated");
    }
}
