package com.jalralin.instashot.dialog;

import android.content.Context;

import androidx.core.util.Consumer;

import com.jalralin.baseutils.utils.AppLogger;

/**
 * Stand-in for the WeChat sign-in service (code-for-token exchange and sign-out), which cannot be
 * reached here: every exchange is refused, so no member signs in, and sign-out reports false.
 */
public class LoginControl {
    private static final String TAG = "LoginControl";
    private static final LoginControl INSTANCE = new LoginControl();

    private LoginControl() {
    }

    public static LoginControl getInstance() {
        return INSTANCE;
    }

    public void getAccessToken(String code) {
        AppLogger.logError(TAG, "sign-in service unavailable: access token refused");
    }

    public static void logoutUser(Context context, String uid, Consumer<Boolean> callback) {
        AppLogger.logError(TAG, "sign-in service unavailable: logout refused");
        if (callback != null) {
            callback.accept(false);
        }
    }
}
