/*
 * Static helper that adds the subscribe screen on top of the activity's current content. It puts
 * the screen on the back stack, so Back closes it with the slide-out animation. It does nothing
 * when that screen is already present.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Opens the subscribe screen over the editor (in R.id.full_screen_layout) when a screen meets a
 * pro item while the membership is not bought; "Key.Enter.Pro.From" tells it where from.
 */
public final class SubscribeProLauncher {

    /**
     * No instances; only the static method is used.
     */
    private SubscribeProLauncher() {
    }

    public static void show(AppCompatActivity activity, String from) {
        // A null activity, or a subscribe screen already found, returns at once, so two are never
        // stacked by this method.
        if (activity == null || FragmentFactory.getFragment(activity, SubscribeProFragment.class) != null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Key.Enter.Pro.From", from);
            // The bundle becomes the fragment's arguments.
            Fragment fragment = Fragment.instantiate(activity, SubscribeProFragment.class.getName(), bundle);
            // add, not replace, keeps the editor underneath; commitAllowingStateLoss also lets it
            // show after the activity's state is saved.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                    .addToBackStack(SubscribeProFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            // Failures are logged and not thrown to the caller.
            AppLogger.logError("SubscribeProLauncher", "show: " + e);
        }
    }
}
