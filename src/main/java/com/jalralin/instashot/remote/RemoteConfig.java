package com.jalralin.instashot.remote;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's remote config values, read from Firebase Remote Config. A key with no value reads as
 * "".
 */
public class RemoteConfig {
    private static RemoteConfig sInstance;

    private final FirebaseRemoteConfig firebaseRemoteConfig;

    private RemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public static synchronized RemoteConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RemoteConfig();
        }
        return sInstance;
    }

    public String getString(String key) {
        return firebaseRemoteConfig.getString(key);
    }
}
