package com.jalralin.instashot.udpate;

import android.content.Context;

import com.jalralin.utils.CloudSettingUtils;

/**
 * The rate prompt's schedule and wording, as the cloud settings set them.
 */
public class UpdateChecker {

    /**
     * {trigger count at which the prompt shows, step back after a declined first showing}. A
     * declined first showing moves the count to thresholds[0] - thresholds[1] + 1, i.e. 3 - 6 + 1
     * = -2, the value the five-star dialog uses for the same case.
     */
    public static int[] getRateThresholds(Context context) {
        return new int[]{3, 6};
    }

    /**
     * Whether the rating dialog asks for five stars; the cloud rate control turns this on in its
     * modes 1 and 3 and leaves it off in the default mode 2.
     */
    public static boolean isFiveStarRateEnabled(Context context) {
        return CloudSettingUtils.isRateControlModeOneOrThree(context);
    }
}
