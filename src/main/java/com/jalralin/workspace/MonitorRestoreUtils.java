/*
 * Saves a CrashFootprint JSON in preferences each time a screen is entered or left, stamped with
 * the process id and version code, and reads it back through getCrashFootprint.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.ga.AnalyticsTracker;

public class MonitorRestoreUtils {

    public static CrashFootprint getCrashFootprint(Context context) {
        String footprint = Preferences.getCrashFootprint(context);
        return CrashFootprint.parse(footprint);
    }

    public static void setCrashScreenFootprint(Context context, int versionCode, String screen, boolean isInScreen) {
        CrashFootprint crashFootprint = getCrashFootprint(context);
        // Stored in-screen A followed by leaving B writes nothing. Leaving the stored screen, any
        // entry, or having no stored footprint overwrites it. The unboxing of getInScreen is safe
        // because parse never leaves the flag null.
        if (crashFootprint != null && crashFootprint.getInScreen() && (!isInScreen)
                && (!TextUtils.equals(crashFootprint.getScreen(), screen))
                ) {
            // 已经进入场景(有开始有结束的)，执行退出时不保存
            return;
        }

        crashFootprint = new CrashFootprint();
        crashFootprint.setScreen(screen);
        crashFootprint.setInScreen(isInScreen);
        crashFootprint.setVersionCode(versionCode);
        crashFootprint.setPid(Process.myPid());

        AnalyticsTracker.trackCrashScreen(screen, isInScreen);
        Preferences.setCrashFootprint(context, crashFootprint.toString());

        AppLogger.logError("MonitorRestoreUtils", "setCrashScreenFootprint=" + crashFootprint.toString());
    }


}
