package com.jalralin.instashot;

import android.app.Application;
import android.content.Context;

import com.cc.promote.RemoteConfigManager;
import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.ReportUtils;
import com.jalralin.utils.CrashHandler;
import com.jalralin.utils.ReportLog;
import com.mopub.common.MoPub;

/**
 * The application: keeps the one instance so that code without a Context can reach it.
 */
public class InstashotApplication extends Application {

    private static InstashotApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Uncaught exceptions are logged and reported before the platform's handler runs.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Opens the xlog appender on the log folder that feedback mails and crash reports attach.
        AppLogger.openLog(AppConfig.getInstance().getLogPath(this), AppConfig.LOG_NAME);
        // The in-memory logs that crash reports and feedback carry.
        ReportLog.init(this, true);
        ReportUtils.init(this, true);
        EventLogger2.setLogger(new FirebaseEventLogger());
        // The ad SDK starts before the remote config is fetched through its config banner.
        MoPub.initializeSdk(this);
        RemoteConfigManager.getInstance().fetchConfig(this, null);
    }

    public static InstashotApplication getInstance() {
        return sInstance;
    }

    public static Application getApplication() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }
}
