/*
 * Shows the rate dialog and records the user's choice in analytics and preferences. Each listener
 * callback tracks an event under "Rate". Both feedback paths and the review path mark rating as
 * finished, and the two feedback paths then open an empty editable report dialog.
 */
package com.jalralin.utils;

import app.rate.RateManager;
import app.rate.g.RateListener;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.data.Preferences;

public class RateUsUtils {
    public static void showRateDialog(BaseActivity activity) {
        RateManager rateManager = new RateManager(AnalyticsHelper.getTrackingId());
        rateManager.showRate(activity, new RateListener() {
            @Override
            public void onEmptyFeedback() {
                Preferences.setRateFinished(activity, true);
                AnalyticsHelper.trackDetail(activity, "Rate", "manualFeedback", "");
                DlgUtils.showEditableReportDialog(activity, "", null);
            }

            @Override
            public void onReview() {
                Preferences.setRateFinished(activity, true);
                AnalyticsHelper.trackDetail(activity, "Rate", "rateUs", "");
            }

            @Override
            public void onCancel() {
                // Cancelling only tracks the event and leaves the rate-finished flag unchanged.
                AnalyticsHelper.trackDetail(activity, "Rate", "cancelDialog", "");
            }

            @Override
            public void onFeedback() {
                Preferences.setRateFinished(activity, true);
                AnalyticsHelper.trackDetail(activity, "Rate", "haveSendFeedback", "");
                DlgUtils.showEditableReportDialog(activity, "", null);
            }
        });
    }
}
