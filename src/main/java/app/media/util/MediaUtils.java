/*
 * Stateless helpers for the media picker: screen width and unit conversion from the context's
 * display metrics, a clock-style duration formatter, and an extension-based video check that
 * MediaLoader uses to filter video rows.
 */
package app.media.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalralin.baseutils.utils.FileUtils;

public class MediaUtils {

    /**
     * Millisecond constants that set the formatDuration width thresholds.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long HOUR_MILLIS = 3600000L;

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * Rounds to nearest by adding 0.5 before truncation: 14sp at scaledDensity 2.75 gives 38.5 +
     * 0.5 = 39 px.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Same rounding as spToPx but with density, so the user's font scale is ignored: 16dp at
     * density 3.0 gives 48.5, truncated to 48.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Input is in milliseconds; any fraction of a second is dropped.
     */
    public static String formatDuration(long duration) {
        int seconds = (int) (duration / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;
        // A zero result shows as one second, so 400 ms prints "0:01" rather than "0:00".
        if (hours == 0 && minutes == 0 && seconds == 0)
            seconds = 1;
        // Field widths grow with the range: 45000 gives "0:45", 125000 gives "2:05", 754000 gives
        // "12:34" and 3723000 gives "1:02:03"; from 36000000 the hours take two digits, as in
        // "10:00:00".
        if (duration < MINUTE_MILLIS) {
            return String.format("0:%02d", seconds);
        } else if (duration >= MINUTE_MILLIS && duration < 10 * MINUTE_MILLIS) {
            return String.format("%d:%02d", minutes, seconds);
        } else if (duration >= 10 * MINUTE_MILLIS && duration < HOUR_MILLIS) {
            return String.format("%02d:%02d", minutes, seconds);
        } else if (duration >= HOUR_MILLIS && duration < 10 * HOUR_MILLIS) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else if (duration >= 10 * HOUR_MILLIS) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Check whether the specified path points to a video file,
     * using file extension as criterion.
     */
    public static boolean isVideoFile(String path) {
        // A null or empty path returns false without calling getFileExtension; otherwise the
        // extension is matched ignoring case.
        if (!TextUtils.isEmpty(path)) {
            String ext = FileUtils.getFileExtension(path);
            return ext.equalsIgnoreCase("mp4")
                    || ext.equalsIgnoreCase("3gp")
                    || ext.equalsIgnoreCase("mov")
                    || ext.equalsIgnoreCase("webm")
                    || ext.equalsIgnoreCase("mkv")
                    || ext.equalsIgnoreCase("wmv")
                    || ext.equalsIgnoreCase("avi")
                    || ext.equalsIgnoreCase("flv")
                    || ext.equalsIgnoreCase("mpg")
                    || ext.equalsIgnoreCase("m4v")
                    || ext.equalsIgnoreCase("mts")
                    || ext.equalsIgnoreCase("ts")
                    || ext.equalsIgnoreCase("3gpp")
                    || ext.equalsIgnoreCase("mkv")
                    || ext.equalsIgnoreCase("mpeg")
                    || ext.equalsIgnoreCase("f4v")
                    || ext.equalsIgnoreCase("asf");
        }
        return false;
    }
}
