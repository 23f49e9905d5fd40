// Stand-in for Firebase Remote Config (the SDK and its server are not available here): nothing is
// fetched, so every key reads as the SDK's static default for a string, "".
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return "";
    }
}
