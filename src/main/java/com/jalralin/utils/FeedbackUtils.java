/*
 * Opens feedback screens: a customer-chat dialog, a full-screen feedback fragment, or an editable
 * feedback dialog. showQqCustomer picks the chat dialog only when one particular app package is
 * enabled, and falls back to the editable dialog otherwise. showFeedbackFragment stacks the
 * feedback fragment over the activity's full-screen container.
 */
package com.jalralin.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.fragment.QqCustomerFragment;
import com.jalralin.instashot.fragment.common.SendFeedbackFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class FeedbackUtils {
    /**
     * 开启QQ 客服窗口
     */
    public static void showQqCustomer(BaseActivity activity) {
        if (AppUtils.isAppEnabled(activity, "com.tencent.mobileqq")) {
            try {
                // Failures while creating or showing the dialog are only printed, so the user sees
                // nothing and gets no fallback dialog.
                DialogFragment fragment = (DialogFragment) Fragment.instantiate(activity,
                        QqCustomerFragment.class.getName());
                fragment.show(activity.getSupportFragmentManager(), QqCustomerFragment.class.getName());
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            DlgUtils.showEditableFeedbackDialog(activity);
        }
    }

    public static void showFeedbackFragment(AppCompatActivity activity) {
        try {
            // The fragment goes on the back stack so Back removes it. commitAllowingStateLoss lets
            // the commit go through even after the activity has saved its state.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.full_screen_layout, Fragment.instantiate(activity, SendFeedbackFragment.class.getName()), SendFeedbackFragment.class.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFeedbackEmail() {
        return "support@feedback.example";
    }
}
