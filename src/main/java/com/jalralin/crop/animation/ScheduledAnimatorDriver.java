/*
 * Drives a fraction animation from a single-thread scheduled executor and ticks about every 33 ms.
 * Each tick measures the uptime elapsed since start and passes the interpolated fraction to the
 * listener. Once the duration is exceeded, the tick reports onEnd and shuts the executor down.
 * Update and end callbacks therefore run on the executor thread, while onStart runs on the
 * caller's thread.
 */
package com.jalralin.crop.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledAnimatorDriver implements FractionAnimator {

    /**
     * One thirtieth of a second, 33.33 ms, rounds to 33 ms, which is about 30 ticks a second.
     */
    private static final int frameIntervalMs = Math.round(1f / 30 * 1000);
    private Interpolator interpolator;
    private AnimationListener listener = new AnimationListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float fraction) {
        }

        @Override
        public void onEnd() {
        }
    };


    public ScheduledAnimatorDriver(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    long duration;
    long startTime;
    boolean running;
    ScheduledExecutorService executor;

    private final Runnable frameRunnable = new Runnable() {

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long dur = now - startTime;
            // The test is strictly greater, so a tick that lands exactly on the duration still
            // reports an update, and the next tick ends the run.
            if (dur > duration) {
                running = false;
                listener.onEnd();
                executor.shutdown();
            } else {
                // Example: 100 ms into a 300 ms run gives an input of 0.333, and the
                // interpolator's output is capped at 1.
                float fraction = Math.min(interpolator.getInterpolation(dur / (float) duration), 1);
                listener.onUpdate(fraction);
            }
        }
    };

    @Override
    public void start(long duration) {
        if (duration >= 0)
            this.duration = duration;
        else
            this.duration = 150L;

        // onStart is reported before the start time is taken and before any tick is scheduled.
        listener.onStart();

        startTime = SystemClock.uptimeMillis();
        // A restart shuts down the earlier executor first, so only one ticker runs; the old run
        // gets no onEnd.
        if (executor != null)
            executor.shutdown();
        executor = Executors.newSingleThreadScheduledExecutor();
        // The initial delay is 0, so the first update follows almost at once.
        executor.scheduleAtFixedRate(frameRunnable, 0, frameIntervalMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel() {
        // start must have run first, because the executor is null until then; onEnd is reported
        // right away on the caller's thread.
        executor.shutdown();
        listener.onEnd();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null)
            this.listener = listener;
    }
}
