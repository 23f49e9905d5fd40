package com.jalralin.instashot;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the one instance so that code without a Context can reach it.
 */
public class InstashotApplication extends Application {

    private static InstashotApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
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
