/*
 * Formats durations as clock strings in a fixed English locale. Each method splits the input into
 * hours, minutes and seconds, then picks a pattern by range: "0:SS" under a minute, "M:SS" under
 * ten minutes, "MM:SS" under an hour, "H:MM:SS" under ten hours and "HH:MM:SS" beyond.
 * formatShortTime uses a shorter set of patterns. The methods differ in input scale, in tenths of
 * a second and in how a zero duration is shown.
 */
package com.jalralin.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatUtils {

    /**
     * Show time format like this: 3:03.2, 2:03:10.4
     */
    public static String formatPreciseTime(long us) {
        // Precise formatting of microseconds with a tenths digit.
        long onSecond = TimeUnit.SECONDS.toMicros(1);
        // nudge values just below a whole second up to it
        long start = us / onSecond;
        long milliseconds = TimeUnit.MILLISECONDS.toMicros(20L);
        long end = us + milliseconds;
        long duration = end / onSecond;

        long offset = us;
        // The 20 ms nudge is used only when it crosses into the next whole second. Example
        // 2,985,000 µs: start 2 and duration 3, so offset becomes 3005 ms and prints "0:03.0"
        // instead of "0:02.9". At 2,500,000 µs both are 2 and it prints "0:02.5".
        if (start < duration) {
            offset = end;
        }
        offset /= 1000L;

        int sec = (int) (offset / 1000L);
        int ms = (int) (offset - (sec * 1000));
        // Milliseconds are truncated to tenths, so 3,099 ms shows ".0".
        ms /= 100;

        int min = sec / 60;
        int hour = min / 60;
        min = min % 60;
        sec = sec % 60;

        if (hour == 0 && min == 0 && sec == 0) {
            sec = 0;
        }

        if (offset < 60000) {
            return String.format(Locale.ENGLISH, "0:%02d.%d", sec, ms);
        }

        if (offset >= 60000 && offset < 600000) {
            return String.format(Locale.ENGLISH, "%d:%02d.%d", min, sec, ms);
        }

        if (offset >= 600000 && offset < 1 * 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d.%d", min, sec, ms);
        }

        if (offset >= 1 * 3600000 && offset < 10 * 3600000) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", hour, min, sec, ms);
        }

        if (offset >= 10 * 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hour, min, sec, ms);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hour, min, sec, ms);
    }

    /**
     * Show time format like this: 3:03, 2:03:10
     */
    public static String formatTimeMillis(long timeMs) {
        // The input is divided by 1000 twice before seconds are taken, so it is scaled like
        // microseconds. 125,000,000 gives 125,000 here, then 125 s, and prints "2:05". The range
        // checks compare against this once-divided value.
        timeMs = timeMs / 1000L;

        int sec = (int) (timeMs / 1000L);
        int min = sec / 60;
        int hour = min / 60;
        min = min % 60;
        sec = sec % 60;
        int ms = (int) (timeMs - (sec * 1000));
        ms /= 100;

        // A duration under one second is shown as "0:01" rather than "0:00".
        if (hour == 0 && min == 0 && sec == 0) {
            sec = 1;
        }

        if (timeMs < 60000) {
            return String.format(Locale.ENGLISH, "0:%02d", sec);
        }

        if (timeMs >= 60000 && timeMs < 600000) {
            return String.format(Locale.ENGLISH, "%d:%02d", min, sec);
        }

        if (timeMs >= 600000 && timeMs < 1 * 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
        }

        if (timeMs >= 1 * 3600000 && timeMs < 10 * 3600000) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, sec);
        }

        if (timeMs >= 10 * 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Show time format like this: 3:03, 2:03, :55, :01 ,5:02:02
     * min=0,sec=3	:03
     * min=2,sec=3	2:03
     * min=30,sec=5	30:05
     * min=0,sec=55	:55
     * min=0,sec=1	:01
     * min=5,sec=2	5:02
     * min=0,sec=0	:01
     */
    public static String formatShortTime(long us) {
        // Any input under one second, such as 999,999 µs, gives ":01". Minutes and hours are not
        // zero-padded, so 3,725,000,000 µs prints "1:02:05".
        long timeMs = us / 1000;
        int sec = (int) (timeMs / 1000L);
        int min = sec / 60;
        int hour = min / 60;
        min = min % 60;
        sec = sec % 60;

        if (hour == 0 && min == 0 && sec == 0) {
            return String.format(Locale.ENGLISH, ":01");
        }

        if (timeMs < 60000) {
            return String.format(Locale.ENGLISH, ":%02d", sec);
        } else if (timeMs >= 60000 && timeMs < 1 * 3600000) {
            return String.format(Locale.ENGLISH, "%d:%02d", min, sec);
        } else {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, sec);
        }
    }

    /**
     * Takes microseconds, dividing once to milliseconds, and keeps "0:00" for under a second.
     * Example 3,600,000,000 µs is 3,600,000 ms and prints "1:00:00".
     */
    public static String formatClipTime(long us) {
        long timeMs = us / 1000;
        int sec = (int) (timeMs / 1000L);
        int min = sec / 60;
        int hour = min / 60;
        min = min % 60;
        sec = sec % 60;
        int ms = (int) (timeMs - (sec * 1000));
        ms /= 100;

        if (hour == 0 && min == 0 && sec == 0) {
            sec = 0;
        }

        if (timeMs < 60000) {
            return String.format(Locale.ENGLISH, "0:%02d", sec);
        }

        if (timeMs >= 60000 && timeMs < 600000) {
            return String.format(Locale.ENGLISH, "%d:%02d", min, sec);
        }

        if (timeMs >= 600000 && timeMs < 1 * 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
        }

        if (timeMs >= 1 * 3600000 && timeMs < 10 * 3600000) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, sec);
        }

        if (timeMs >= 10 * 3600000) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Show time format like this: 3:03, 2:03:10
     */
    public static String formatMicrosTime(long us) {
        // The ranges are checked directly in microseconds. 599,999,999 prints "9:59" and
        // 600,000,000 prints "10:00", while anything under one second prints "0:01".
        int sec = (int) (us / 1000000L);
        int min = sec / 60;
        int hour = min / 60;
        min = min % 60;
        sec = sec % 60;

        if (hour == 0 && min == 0 && sec == 0) {
            sec = 1;
        }

        if (us < 60 * 1000000L) {
            return String.format(Locale.ENGLISH, "0:%02d", sec);
        }

        if (us >= 60 * 1000000L && us < 10 * 60 * 1000000L) {
            return String.format(Locale.ENGLISH, "%d:%02d", min, sec);
        }

        if (us >= 10 * 60 * 1000000L && us < 1 * 3600 * 1000000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
        }

        if (us >= 1 * 3600 * 1000000L && us < 10 * 3600 * 1000000L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, sec);
        }

        if (us >= 10 * 3600 * 1000000L) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Treats its argument as milliseconds, scaling to microseconds before formatting.
     */
    public static String formatMillisTime(long us) {
        return formatMicrosTime(us * 1000);
    }
}
