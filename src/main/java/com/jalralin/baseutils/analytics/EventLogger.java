package com.jalralin.baseutils.analytics;

import android.content.Context;

/**
 * A sink for analytics events; EventLogger2 hands every logged event to the one registered.
 */
public interface EventLogger {

    void trackSelectContent(Context context, String itemType, String itemName);

    void trackEvent(Context context, String eventID);
}
