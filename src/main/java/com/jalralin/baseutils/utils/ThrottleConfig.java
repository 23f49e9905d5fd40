/*
 * Lazily created shared holder for the throttle interval, which the private constructor fixes at
 * 250 ms; ThrottleUtils.shouldRun reads it.
 */
package com.jalralin.baseutils.utils;

public class ThrottleConfig {
    private int intervalMs;
    private static ThrottleConfig instance;
    private ThrottleConfig() {
        intervalMs = 250;
    }

    public static ThrottleConfig getInstance() {
        if (null == instance) {
            instance = new ThrottleConfig();
        }
        return instance;
    }

    public int getIntervalMs() {
        return intervalMs;
    }
}
