package com.jalralin.instashot;

import android.app.Application;
import android.content.Context;

import com.jalralin.baseutils.AppConfig;
import com.jalralin.baseutils.utils.AppLogger;

/**
 * The application: keeps the one instance so that code without a Context can reach it.
 */
public class InstashotApplication extends Application {

    private static InstashotApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Opens the xlog appender on the log folder that feedback mails and crash reports attach.
        AppLogger.openLog(AppConfig.getInstance().getLogPath(this), AppConfig.LOG_NAME);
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
