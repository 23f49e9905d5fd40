/*
 * Logs out the current user by an ID taken from the signed-in user or, failing that, from stored
 * WeiChatInfo preferences. logoutCurrentUser calls LoginControl.logoutUser only when getUnionId2
 * yields a non-empty ID.
 */
package com.jalralin.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.jalralin.instashot.UserManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.dialog.LoginControl;
import com.jalralin.instashot.entity.User;
import com.jalralin.instashot.entity.WeiChatInfo;

public class LogoutHelper {

    public void logoutCurrentUser(Context context, Consumer<Boolean> callback) {
        String uid = getUnionId2(context);
        // With no ID the method returns without invoking the callback, so a caller waiting on it
        // hears nothing.
        if (!TextUtils.isEmpty(uid)) {
            LoginControl.logoutUser(context, uid, callback);
        }
    }

    private String getUnionId2(Context context) {
        User user = UserManager.getInstance().getUser();
        String uid = null;
        if (user != null) {
            uid = UserManager.getInstance().getUser().getUnionId();
        }

        // This fallback covers both cases: no signed-in user, and a user with an empty union ID.
        if (TextUtils.isEmpty(uid)) {
            WeiChatInfo weiChatInfo = Preferences.getWeiChatInfo(context);
            if (weiChatInfo != null) {
                uid = weiChatInfo.getUid();
            }
        }

        return uid;
    }
}
