/*
 * Callers on any thread change the shared request and surface state under one lock and notify it;
 * the single worker thread started by setRenderer waits on that lock, takes one unit of work per
 * turn and performs it outside the lock. Each turn prefers, in order, a queued event, then exit,
 * then a surface change, then a frame. A surface change rebinds the EGL context to a window
 * surface or falls back to the pbuffer; a frame calls the listener and swaps. However the loop
 * ends (exit, interrupt or a runtime error), the EGL objects are torn down on the worker thread.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.jalralin.baseutils.utils.AppLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A GL thread in the manner of GLSurfaceView's, for a surface the player is handed (a Surface,
 * SurfaceTexture or SurfaceHolder): it owns an EGL context, runs queued events on it, and on a
 * render request calls the listener's onDrawFrame and swaps the surface. Without a surface the
 * context sits on a 1x1 pbuffer, so queued GL work can still run.
 */
public class GLThreadRenderer {
    private static final String TAG = "GLThreadRenderer";

    public interface RenderListener {
        void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height);

        void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl);
    }

    /**
     * Guards the queues, the surface fields and the request flags; the EGL fields below are
     * touched only on the render thread.
     */
    private final Object lock = new Object();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    /**
     * Callbacks for the next frame turn; they run at its end even when no window surface is
     * attached and nothing was drawn.
     */
    private final List<Runnable> afterDraw = new ArrayList<>();
    private RenderListener listener;
    /**
     * Read only when the context is first created, so a change after the first GL work has no
     * effect.
     */
    private int clientVersion = 2;
    /**
     * Red, green, blue, alpha, depth and stencil bits, also read only at context creation.
     */
    private int[] configSpec = {8, 8, 8, 8, 16, 0};
    private int renderMode = 1;

    /**
     * Object given to eglCreateWindowSurface; null means the context sits on the pbuffer.
     */
    private Object surface;
    /**
     * Set whenever the surface is replaced or destroyed; the loop clears it and reattaches, so
     * only the latest surface set before it wakes is used.
     */
    private boolean surfaceDirty;
    /**
     * Continuous mode draws only while this is true.
     */
    private boolean created;
    /**
     * Pending size notice; it stays set until a frame actually draws, so a size given before a
     * window surface exists reaches the listener with the first real frame.
     */
    private boolean sizeChanged;
    private int width;
    private int height;
    private boolean renderRequested;
    private boolean exit;
    private Thread thread;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * True only while eglSurface is a window surface; frames are never drawn to the pbuffer.
     */
    private boolean windowSurface;

    public GLThreadRenderer(Context context) {
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        configSpec = new int[]{red, green, blue, alpha, depth, stencil};
    }

    /**
     * Events and requests made before this call wait in the queue until the thread starts; later
     * calls only replace the listener, and no thread is started again after release.
     */
    public void setRenderer(RenderListener listener) {
        this.listener = listener;
        synchronized (lock) {
            if (thread == null) {
                thread = new Thread(this::loop, TAG);
                thread.start();
            }
        }
    }

    /**
     * 0 draws only on request, 1 continuously.
     */
    public void setRenderMode(int renderMode) {
        // Waking the loop matters when switching to 1, since continuous drawing then starts
        // without a request.
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    /**
     * The context is kept until release() in any case.
     */
    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void requestRender() {
        requestRender(null);
    }

    /**
     * Draws a frame; finished (when given) runs on this thread once it is drawn, or dropped.
     */
    public void requestRender(Runnable finished) {
        // Several requests made before the loop wakes merge into one frame turn, after which all
        // their callbacks run.
        synchronized (lock) {
            renderRequested = true;
            if (finished != null) {
                afterDraw.add(finished);
            }
            lock.notifyAll();
        }
    }

    public void queueEvent(Runnable r) {
        // A null event is ignored.
        if (r == null) {
            return;
        }
        synchronized (lock) {
            events.add(r);
            lock.notifyAll();
        }
    }

    /**
     * Runs r on this thread, then draws a frame.
     */
    public void queueRunnable(Runnable r) {
        // The event runs before the frame because the loop always takes events first.
        queueEvent(r);
        requestRender();
    }

    public void setSurface(Object surface) {
        synchronized (lock) {
            this.surface = surface;
            surfaceDirty = true;
            lock.notifyAll();
        }
    }

    public void onSurfaceCreated() {
        synchronized (lock) {
            created = true;
            // Creation does not attach a surface; drawing also needs a window surface from
            // setSurface.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void onSurfaceChanged(int width, int height) {
        synchronized (lock) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void onSurfaceDestroyed() {
        synchronized (lock) {
            // The loop then sees a null target and moves the context back to the pbuffer.
            surface = null;
            created = false;
            surfaceDirty = true;
            lock.notifyAll();
        }
    }

    /**
     * The surface went away: drawing stops until a new one is set.
     */
    public void refresh() {
        onSurfaceDestroyed();
    }

    /**
     * Stops the thread once the queued events have run, and frees the EGL objects.
     */
    public void release() {
        synchronized (lock) {
            // The loop leaves only once the event queue is empty.
            exit = true;
            lock.notifyAll();
        }
    }

    private void loop() {
        try {
            while (true) {
                Runnable event = null;
                boolean draw = false;
                boolean surfaceChange = false;
                boolean size = false;
                int w;
                int h;
                Object target;
                List<Runnable> finished = null;
                synchronized (lock) {
                    // With continuous mode and a created surface this wait never blocks, so the 16
                    // ms sleep after each frame is what paces drawing.
                    while (events.isEmpty() && !surfaceDirty && !exit
                            && !(renderRequested || renderMode == 1 && created)) {
                        lock.wait();
                    }
                    if (!events.isEmpty()) {
                        // One event per turn; frames wait until the queue is empty.
                        event = events.poll();
                    } else if (exit) {
                        break;
                    } else if (surfaceDirty) {
                        surfaceDirty = false;
                        surfaceChange = true;
                    } else {
                        // The request is consumed and callbacks collected even when drawing is
                        // impossible.
                        draw = created && surface != null && windowSurface;
                        renderRequested = false;
                        // If sizeChanged is true and draw is false, size stays false and
                        // sizeChanged stays true for a later frame; if draw is true, size becomes
                        // true and sizeChanged clears.
                        size = draw && sizeChanged;
                        sizeChanged = sizeChanged && !draw;
                        finished = new ArrayList<>(afterDraw);
                        afterDraw.clear();
                    }
                    // Copied under the lock so the work below sees one snapshot while callers keep
                    // changing the fields.
                    w = width;
                    h = height;
                    target = surface;
                }
                if (event != null) {
                    // Events may issue GL calls, so the context is built on first use, on the
                    // pbuffer if no surface is attached yet.
                    ensureContext();
                    event.run();
                } else if (surfaceChange) {
                    attachSurface(target);
                } else {
                    if (draw && windowSurface) {
                        if (size && listener != null) {
                            // The listener gets null for the GL10 argument here and for both
                            // arguments in onSurfaceCreated.
                            listener.onSurfaceChanged(null, w, h);
                        }
                        if (listener != null) {
                            listener.onDrawFrame(null);
                        }
                        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                    for (Runnable r : finished) {
                        r.run();
                    }
                    if (renderMode == 1) {
                        // In continuous mode each frame turn sleeps 16 ms.
                        Thread.sleep(16);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the finally block still frees EGL.
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // An exception from an event or the listener ends the thread; later requests are only
            // queued.
            AppLogger.logError(TAG, "render thread stopped: " + e);
        } finally {
            destroyEgl();
        }
    }

    /**
     * Creates the context (on a pbuffer) the first time GL work needs one.
     */
    private void ensureContext() {
        // The context is built once per thread.
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            return;
        }
        try {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
            // Versions below 3 ask for configs renderable with ES2.
            int renderable = clientVersion >= 3 ? 0x40 : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, configSpec[0], EGL14.EGL_GREEN_SIZE, configSpec[1],
                    EGL14.EGL_BLUE_SIZE, configSpec[2], EGL14.EGL_ALPHA_SIZE, configSpec[3],
                    EGL14.EGL_DEPTH_SIZE, configSpec[4], EGL14.EGL_STENCIL_SIZE, configSpec[5],
                    EGL14.EGL_RENDERABLE_TYPE, renderable, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for one config; the first match is used.
            EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0);
            eglConfig = configs[0];
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE};
            // The context shares nothing with other contexts.
            eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            usePbuffer();
        } catch (RuntimeException e) {
            // If this failed before the context existed, eglContext stays unset and the next call
            // tries again.
            AppLogger.logError(TAG, "EGL setup failed: " + e);
        }
    }

    private void usePbuffer() {
        // A 1x1 surface lets the context be current with no window.
        int[] pbufferAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, pbufferAttribs, 0);
        windowSurface = false;
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    private void attachSurface(Object target) {
        ensureContext();
        // Without a context there is nothing to bind the surface to.
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            return;
        }
        try {
            // Unbinds the current surface before the old one is destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
            // A null target, as after onSurfaceDestroyed, returns the context to the pbuffer.
            if (target == null) {
                usePbuffer();
                return;
            }
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, target, new int[]{EGL14.EGL_NONE}, 0);
            windowSurface = eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE;
            // A failed window surface falls back to the pbuffer so queued GL work can still run.
            if (!windowSurface) {
                usePbuffer();
                return;
            }
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            if (listener != null) {
                // The listener is told only after the window surface is current.
                listener.onSurfaceCreated(null, null);
            }
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "window surface failed: " + e);
            // Frames stay off until the next setSurface tries again.
            windowSurface = false;
        }
    }

    private void destroyEgl() {
        try {
            // Nothing to free if the display was never set.
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
                EGL14.eglTerminate(eglDisplay);
            }
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "EGL release failed: " + e);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
