/*
 * Throttles three independent kinds of action by wall-clock time. One lazily created shared
 * instance holds the interval, and every getInstance or getDefaultInstance call overwrites it. The
 * three last-action timestamps are static and start at zero, and each check method reads and
 * updates only its own.
 */
package com.jalralin.utils;

public class ActionThrottle {

    private static ActionThrottle instance;

    // Minimum time in ms between two actions of the same kind
    private long interval = 200;

    private static long lastActionTimeA;
    private static long lastActionTimeB;
    private static long lastActionTimeC;

    private ActionThrottle() {
    }

    /**
     * Creation is double-checked under the class lock. After that, each call only replaces the
     * interval, which then applies to every holder of the instance.
     */
    public static ActionThrottle getInstance(long interval) {
        if (instance == null) {
            synchronized (ActionThrottle.class) {
                if (instance == null) {
                    instance = new ActionThrottle();
                    instance.interval = interval;
                }
            }
        } else {
            instance.interval = interval;
        }
        return instance;
    }

    /**
     * Resets the interval to 200 ms even if a caller set another one.
     */
    public static ActionThrottle getDefaultInstance() {
        if (instance == null) {
            synchronized (ActionThrottle.class) {
                if (instance == null) {
                    instance = new ActionThrottle();
                    instance.interval = 200;
                }
            }
        } else {
            instance.interval = 200;
        }
        return instance;
    }

    // Returns true when called again within the interval; otherwise records the time and returns false.
    public boolean allowActionB() {
        long now = System.currentTimeMillis();
        // A stored time ahead of now means the clock was set back, so it is reset and the call
        // counts as outside the window.
        if (lastActionTimeB > now) {
            lastActionTimeB = now;
            return false;
        }
        // Example with interval 200 and last 1000: a call at 1150 returns true and records
        // nothing, so calls keep returning true until one at 1201 or later records its time and
        // returns false. A gap of exactly 200 still returns true.
        if (now - lastActionTimeB > interval) {
            lastActionTimeB = now;
            return false;
        } else {
            return true;
        }
    }

    public boolean allowActionC() {
        long now = System.currentTimeMillis();
        // Same clock and window logic as allowActionB, on its own timestamp.
        if (lastActionTimeC > now) {
            lastActionTimeC = now;
            return false;
        }
        if (now - lastActionTimeC > interval) {
            lastActionTimeC = now;
            return false;
        } else {
            return true;
        }
    }

    public boolean allowActionA() {
        long now = System.currentTimeMillis();
        // Same clock and window logic as allowActionB, on its own timestamp.
        if (lastActionTimeA > now) {
            lastActionTimeA = now;
            return false;
        }
        if (now - lastActionTimeA > interval) {
            lastActionTimeA = now;
            return false;
        } else {
            return true;
        }
    }
}
