package com.jalralin.baseutils;

import android.content.Context;

import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.instashot.InstashotApplication;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Settings the base utilities read: where logs and saves go, where crash reports are posted and
 * whether they are sent at all.
 */
public class AppConfig {
    /** Name of the xlog file that AppLogger's appender writes into the log folder. */
    public static final String LOG_NAME = "VideoGuru";

    private static final AppConfig sInstance = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return sInstance;
    }

    /** The application context, or null before the application is created. */
    public Context getContext() {
        return InstashotApplication.getInstance() != null ? InstashotApplication.getAppContext() : null;
    }

    /**
     * Crash reports are sent only when the system property "videoguru.analytics" is "true".
     */
    public boolean isAnalyticsEnabled() {
        return Boolean.parseBoolean(System.getProperty("videoguru.analytics", "false"));
    }

    /**
     * The crash report endpoint; the system property "videoguru.errorServiceUrl" points it
     * elsewhere, by default it is this machine.
     */
    public String getErrorServiceUrl() {
        return System.getProperty("videoguru.errorServiceUrl", "http://127.0.0.1:8080/error");
    }

    /**
     * Where CloudSettingUtils fetches the cloud settings; the system property
     * "videoguru.cloudSettingsUrl" points it elsewhere, by default it is this machine.
     */
    public String getCloudSettingsUrl() {
        return System.getProperty("videoguru.cloudSettingsUrl", "http://127.0.0.1:8080/setting.html");
    }

    /**
     * The ".log" folder under the app root, the one AppUtils.getLogDir names; created if missing.
     */
    public String getLogPath(Context context) {
        String logPath = getSavePath(context) + File.separator + ".log";
        new File(logPath).mkdirs();
        return logPath;
    }

    public String getFeedbackEmail() {
        return "support@feedback.example";
    }

    /**
     * Names, without the ".xlog" extension, of the log files sent with a report.
     */
    public List<String> getFeedbackAttachments() {
        return Collections.singletonList(LOG_NAME);
    }

    public String getSavePath(Context context) {
        return PathUtils.getVideoDirectory(context);
    }

    public String getAppTag() {
        Context context = getContext();
        return context != null ? context.getPackageName() : "";
    }
}
