/*
 * Reports whether a fragment of a given class is present by asking FragmentFactory to look it up
 * in an activity or a FragmentManager. hasVideoEditFragment combines three such lookups.
 */
package com.jalralin.instashot.fragment.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;

public class FragmentChecker {

    public static boolean isFragmentAttached(AppCompatActivity activity, Class cls) {
        return FragmentFactory.getFragment(activity, cls) != null;
    }

    /**
     * Gives the same answer as isFragmentAttached: true whenever the activity lookup returns a
     * fragment.
     */
    public static boolean isFragmentShowing(AppCompatActivity activity, Class cls) {
        return FragmentFactory.getFragment(activity, cls) != null;
    }

    public static boolean isFragmentAdded(FragmentManager fm, Class cls) {
        return FragmentFactory.getFragmentFromManager(fm, cls) != null;
    }

    /**
     * True if a trim (video or image) or sort fragment is currently found in the activity.
     */
    public static boolean hasVideoEditFragment(AppCompatActivity activity) {
        // Evaluation stops at the first class found, checking in order video trim, image trim,
        // then sort.
        return isFragmentShowing(activity, VideoTrimFragment.class) ||
                isFragmentShowing(activity, ImageTrimFragment.class) ||
                isFragmentShowing(activity, VideoSortFragment.class);
    }

}
