package com.jalralin.instashot.billing;

/**
 * Stand-in for the billing layer's record of pro-only content placed in the project. The store
 * here marks no content as pro-only, so none is ever recorded; the purchase check itself stays
 * with GooglePayChecker.
 */
public class ProStatusManager {
    private static final ProStatusManager INSTANCE = new ProStatusManager();

    public static ProStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean hasProContent() {
        return false;
    }
}
