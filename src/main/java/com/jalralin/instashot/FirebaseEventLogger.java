/*
 * Implements EventLogger by turning each call into a Firebase Analytics event, with parameters
 * packed into a Bundle from parallel key and value arrays by one shared helper.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.os.Bundle;

import com.jalralin.baseutils.analytics.EventLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventLogger implements EventLogger {

    @Override
    public void trackSelectContent(Context context, String itemType, String itemName) {
        // itemName is sent as both the item id and the item name.
        logEvent(context, "select_content",
                new String[]{FirebaseAnalytics.Param.CONTENT_TYPE,
                        FirebaseAnalytics.Param.ITEM_ID,
                        FirebaseAnalytics.Param.ITEM_NAME},
                new Object[] {itemType, itemName, itemName}
        );
    }

    @Override
    public void trackEvent(Context context, String eventID) {
        // Events without parameters go out with an empty Bundle.
        logEvent(context, eventID, null, null);
    }

    private void logEvent(Context context, String event, String[] paramKeys, Object[] paramVals) {
        // A null context drops the event silently.
        if (context == null) {
            return;
        }

        Bundle bundle = new Bundle();
        if (paramKeys != null && paramVals != null) {
            // Arrays of different lengths drop the whole event rather than logging partial
            // parameters.
            if (paramKeys.length != paramVals.length) {
                return;
            }

            try {
                int i = 0;
                while (i < paramKeys.length) {
                    // Only String, Long and Integer values are copied; a null or any other type is
                    // skipped, so its key is simply absent from the event.
                    if (paramVals[i] instanceof String) {
                        bundle.putString(paramKeys[i], (String) paramVals[i]);
                    } else if (paramVals[i] instanceof Long) {
                        bundle.putLong(paramKeys[i], (Long) paramVals[i]);
                    } else if (paramVals[i] instanceof Integer) {
                        bundle.putInt(paramKeys[i], (Integer) paramVals[i]);
                    }
                    i++;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

}
