/*
 * Measures wall-clock intervals through a lazily created shared instance. start and stop record
 * System.currentTimeMillis, and getElapsedSeconds divides their difference by 1000, so 1500 ms
 * gives 1.5.
 */
package com.jalralin.baseutils.utils;

public class ElapsedTimer {

    public static ElapsedTimer instance;
    public long startTime;
    public long stopTime;

    public static ElapsedTimer getInstance() {
        if (instance == null) {
            instance = new ElapsedTimer();
        }
        return instance;
    }

    /**
     * Works on the shared instance rather than this: it stops, reads the elapsed time, then
     * restarts. Consecutive calls therefore each measure the span since the previous call.
     */
    public void logElapsed(String msg) {
        getInstance().stop();
        String message = msg + ":" + getInstance().getElapsedSeconds();
        getInstance().start();
    }

    public boolean isRecording() {
        return true;
    }

    public float getElapsedSeconds() {
        return (stopTime - startTime) / 1000f;
    }

    public void start() {
        if (isRecording()) {
            startTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }
}
