package com.jalralin.advertisement.card;

/**
 * Stand-in for the ad SDK's card (native) ad manager. No ad loads, so there is nothing to show.
 */
public class CardAdManager {
    private static final CardAdManager INSTANCE = new CardAdManager();

    private boolean showing;

    public static CardAdManager getInstance() {
        return INSTANCE;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
