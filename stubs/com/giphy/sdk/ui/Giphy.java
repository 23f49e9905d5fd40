package com.giphy.sdk.ui;

import android.content.Context;

/**
 * Stands in for the GIF service's SDK (com.giphy.sdk:ui), which is not served. configure only
 * keeps the key. The GIF searches and downloads the app makes (GiphyApi) are answered on this
 * machine by LocalGifService, from the GIF files of a local folder.
 */
public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();

    private String apiKey;

    private Giphy() {
    }

    public void configure(Context context, String apiKey, boolean verificationMode) {
        this.apiKey = apiKey;
    }
}
