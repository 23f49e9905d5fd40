/*
 * A TextureView that hands its SurfaceTexture and size to the VideoPlayer singleton and asks it to
 * refresh when the texture goes away. Beyond the normal listener callbacks, it replays
 * availability 500 ms after the window regains focus and on every visibility change, so the player
 * gets the surface again when the screen returns. Hiding the window goes through the same handler
 * as destruction.
 */
package com.jalralin.mvp.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.presenter.VideoPlayer;

public class TextureView extends android.view.TextureView implements android.view.TextureView.SurfaceTextureListener {
    private VideoPlayer presenter;
    /**
     * Main-looper handler used for the delayed replay in onWindowFocusChanged.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TextureView(Context context) {
        super(context);
        new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                return true;
            }
        };
        initPresenter(context);
    }

    /**
     * Registers this view as its own texture listener; both constructors call this.
     */
    private void initPresenter(Context context) {
        presenter = VideoPlayer.getInstance();
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.logError("TextureView", "onViewAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.logError("TextureView", "onViewDetachedFromWindow");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AppLogger.logError("TextureView", "onSurfaceTextureAvailable");
        presenter.setSurfaceTexture(surface);
        presenter.setViewport(width, height);
    }

    /**
     * Returning true lets the framework release the SurfaceTexture after this callback.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AppLogger.logError("TextureView", "onSurfaceTextureDestroyed");
        presenter.refreshRender();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AppLogger.logError("TextureView", "onSurfaceTextureSizeChanged");
        presenter.setViewport(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Only gaining focus schedules the replay. After the 500 ms delay, isAvailable is checked
     * again because the texture may be gone by then.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            handler.postDelayed(() -> {
                if (isAvailable()) {
                    onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
                }
            }, 500);
        }
        AppLogger.logError("TextureView", new StringBuilder()
                .append("onWindowFocusChanged, ")
                .append(hasWindowFocus ? "onResume" : "onPause")
                .toString());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        AppLogger.logError("TextureView", "onWindowVisibilityChanged=" + visibility);
        // Does nothing without a texture. When visible, the texture is handed over again. Any
        // other visibility calls the destroy handler directly; its return value is ignored, so the
        // texture is not released here.
        if (isAvailable()) {
            if (visibility == VISIBLE) {
                onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
            } else {
                onSurfaceTextureDestroyed(getSurfaceTexture());
            }
        }
    }

    public TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                return true;
            }
        };
        initPresenter(context);
    }
}
