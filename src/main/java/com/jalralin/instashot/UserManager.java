package com.jalralin.instashot;

import com.jalralin.instashot.entity.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the member the app server last returned and answers the membership questions from it.
 * Until the server has returned a member there is none, and no membership applies.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private User user;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public synchronized User getUser() {
        return user;
    }

    public synchronized void setUser(User user) {
        this.user = user;
    }

    /**
     * True while no member is signed in, so the WeChat sign-in still has to run.
     */
    public boolean isWeChatLogin() {
        return getUser() == null;
    }

    public boolean isPermanent() {
        User u = getUser();
        return u != null && u.getVipType() == 2;
    }

    /**
     * A yearly membership whose expiry date is still ahead.
     */
    public boolean isYearly() {
        User u = getUser();
        return u != null && u.getVipType() == 1 && !hasExpired(u);
    }

    /**
     * A yearly membership whose expiry date has passed (or cannot be read).
     */
    public boolean isExpired() {
        User u = getUser();
        return u != null && u.getVipType() == 1 && hasExpired(u);
    }

    public boolean isProUser() {
        return isPermanent() || isYearly();
    }

    /**
     * 1 for an active membership, 2 for an expired one, 0 otherwise.
     */
    public int getProType() {
        if (isProUser()) {
            return 1;
        }
        return isExpired() ? 2 : 0;
    }

    private static boolean hasExpired(User u) {
        if (u.getExpireTimeStr() == null) {
            return true;
        }
        try {
            Date expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(u.getExpireTimeStr());
            return expire == null || !expire.after(new Date());
        } catch (ParseException e) {
            return true;
        }
    }
}
