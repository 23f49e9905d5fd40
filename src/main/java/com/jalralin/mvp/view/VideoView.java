/*
 * A FrameLayout that holds a SurfaceView from its layout, passes the surface life cycle to the
 * VideoPlayer singleton, and turns touches into sticky EventBus events. Touches feed a gesture
 * detector that calls back onDragMove and onScale. Drags become FloatPoint(x, y) only while
 * isPressed is set, lifting the last finger or a cancel posts FloatPoint(true), and scaling posts
 * FloatHolder. surfaceReady makes getSurfaceHolder hand out the holder only between surface
 * creation and destruction.
 */
package com.jalralin.mvp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.FloatHolder;
import com.jalralin.event.FloatPoint;
import com.jalralin.graphicproc.gestures.GestureDetectorFactory;
import com.jalralin.graphicproc.gestures.MultiTouchDetector;
import com.jalralin.graphicproc.gestures.ScaleGestureCallback;
import com.jalralin.graphicproc.gestures.ScaleGestureHandler;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.utils.EventBusUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

@TargetApi(14)
public class VideoView extends FrameLayout implements SurfaceHolder.Callback2, ScaleGestureCallback, View.OnTouchListener {
    private VideoPlayer presenter;
    private ScaleGestureHandler gestureDetector;
    /**
     * True while drags may be posted. It is set on the first finger down and by
     * pressTimeoutRunnable, and cleared when a second finger lands, any finger lifts, or the
     * gesture is cancelled.
     */
    private boolean isPressed;
    private boolean surfaceReady = false;
    /**
     * Turns drags back on 500 ms after an extra finger lifts, so the remaining finger posts no
     * drags right away.
     */
    private Runnable pressTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isPressed = true;
        }
    };

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Passing false removes the listener, so no gesture events are posted; true makes this view
     * the listener again.
     */
    public void setTouchEnabled(boolean enabled) {
        setOnTouchListener(enabled ? this : null);
    }

    @TargetApi(21)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * isPressed is updated before the detector runs, so onDragMove sees the new state for the same
     * event. Returning true for every event keeps the rest of the gesture arriving here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Posted as sticky, so a subscriber that registers later still gets the last
                // release.
                EventBusUtils.getInstance().postSticky(new FloatPoint(true));
                isPressed = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isPressed = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isPressed = false;
                // isPressed stays false until pressTimeoutRunnable sets it 500 ms later.
                postDelayed(pressTimeoutRunnable, 500);
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onGestureStart(MultiTouchDetector gestureDetector) {

    }

    @Override
    public void onDragMove(MotionEvent e, float x, float y) {
        if (isPressed) {
            EventBusUtils.getInstance().postSticky(new FloatPoint(x, y));
        }
    }

    @Override
    public void onScale(MotionEvent e, float scale, float focusX, float focusY) {
        EventBusUtils.getInstance().postSticky(new FloatHolder(scale));
    }

    @Override
    public void onPointerMove(MotionEvent e, float preX, float preY, float currentX, float currentY) {

    }

    @Override
    public void onGestureEnd(MultiTouchDetector gestureDetector) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLogger.logError("VideoView", "surfaceChanged");
        presenter.setViewport(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLogger.logError("VideoView", "surfaceCreated");
        surfaceReady = true;
        presenter.setSurfaceHolder(holder);
    }

    /**
     * Once this runs, getSurfaceHolder returns null and the player is told to refresh.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        AppLogger.logError("VideoView", "surfaceDestroyed");
        presenter.refreshRender();
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        AppLogger.logError("VideoView", "surfaceRedrawNeeded");
    }

    /**
     * drawingFinished is handed to the player, which must run it when the redraw is done, as
     * SurfaceHolder.Callback2 requires.
     */
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
        AppLogger.logError("VideoView", "surfaceRedrawNeededAsync");
        presenter.requestRedraw(drawingFinished);
    }

    /**
     * Every constructor calls this. The layout is inflated before findViewById, and the RGBA_8888
     * format is set before this view is added as the holder's callback.
     */
    public void init(Context context) {
        presenter = VideoPlayer.getInstance();
        LayoutInflater.from(context).inflate(R.layout.video_view, this);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.getHolder().addCallback(this);
        gestureDetector = GestureDetectorFactory.createDetector(context, this);
        setOnTouchListener(this);
    }

    public SurfaceHolder getSurfaceHolder() {
        // Returns null before surfaceCreated and after surfaceDestroyed.
        return surfaceReady ? surfaceView.getHolder() : null;
    }

    private SurfaceView surfaceView;
}
