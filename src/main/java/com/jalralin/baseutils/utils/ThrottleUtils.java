/*
 * Rate-limits actions per string key by storing, in a concurrent map, the monotonic time of each
 * key's last allowed run.
 */
package com.jalralin.baseutils.utils;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

public class ThrottleUtils {
    private static ConcurrentHashMap<String, Long> lastRunTimes = new ConcurrentHashMap<>();

    public static boolean shouldRun(String key) {
        return checkInterval(key, ThrottleConfig.getInstance().getIntervalMs());
    }

    /**
     * Allows a run when the key has no record or when at least intervalMs has passed since its
     * last allowed run, then records the current time. With a 250 ms interval and a run at 1000, a
     * call at 1200 is refused and a call at 1250 is allowed. Refused calls don't move the
     * timestamp.
     */
    public static boolean checkInterval(String key, int intervalMs) {
        boolean shouldRun = true;
        // elapsedRealtime counts from boot and is unaffected by changes to the wall clock.
        Long currentTime = SystemClock.elapsedRealtime();

        Long lastRunTime = lastRunTimes.get(key);
        if (null != lastRunTime) {
            // -1 marks the key as permanently blocked
            if (lastRunTime == -1) {
                shouldRun = false;
            } else {
                long delta = currentTime - lastRunTime;
                if (delta < intervalMs) {
                    shouldRun = false;
                }
            }
        }
        if (shouldRun) {
            lastRunTimes.put(key, currentTime);
        }
        return shouldRun;
    }
}
