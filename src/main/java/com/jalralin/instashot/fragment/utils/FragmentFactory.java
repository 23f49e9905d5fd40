package com.jalralin.instashot.fragment.utils;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.baseutils.utils.AppLogger;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Finds, opens and closes the screens shown over an activity. Screens are added under their class
 * name as tag, so they are found again by class.
 */
public class FragmentFactory {

    private static final String TAG = "FragmentFactory";
    private static final String STORE_IMPORT_FRAGMENT = "com.jalralin.instashot.fragment.StoreImportFragment";

    public static Fragment getFragmentFromManager(FragmentManager fm, Class cls) {
        if (fm == null || cls == null) {
            return null;
        }
        Fragment fragment = fm.findFragmentByTag(cls.getName());
        if (fragment != null) {
            return fragment;
        }
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    public static Fragment getFragment(AppCompatActivity activity, Class cls) {
        return activity == null ? null : getFragmentFromManager(activity.getSupportFragmentManager(), cls);
    }

    /**
     * Pops the screen when it was added to the back stack under its class name, else removes it.
     */
    public static void removeFragment(AppCompatActivity activity, Class cls) {
        Fragment fragment = getFragment(activity, cls);
        if (fragment == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            if (fm.getBackStackEntryCount() > 0 && isInBackStack(fm, cls.getName())) {
                fm.popBackStack(cls.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "removeFragment " + cls.getName() + ": " + e);
        }
    }

    public static void closeFragment(AppCompatActivity activity, Class cls) {
        removeFragment(activity, cls);
    }

    public static boolean isInBackStack(FragmentManager fm, String name) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the import screen (StoreImportFragment) over full_screen_layout and returns it; null
     * when it could not be added.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T getStoreImportFragment(AppCompatActivity activity) {
        try {
            Fragment fragment = Fragment.instantiate(activity, STORE_IMPORT_FRAGMENT);
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.full_screen_layout, fragment, STORE_IMPORT_FRAGMENT)
                    .addToBackStack(STORE_IMPORT_FRAGMENT)
                    .commitAllowingStateLoss();
            return (T) fragment;
        } catch (Exception e) {
            AppLogger.logError(TAG, "getStoreImportFragment: " + e);
            return null;
        }
    }

    /**
     * Tells the user how a locked item is unlocked: the text under "Key.Album.Des". The unlock
     * itself (a rewarded ad) is not offered here.
     */
    public static void showUnlockDialog(AppCompatActivity activity, Bundle args) {
        if (activity == null || activity.isFinishing() || args == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(args.getString("Key.Album.Des"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showFragment(AppCompatActivity activity, Bundle args) {
        showUnlockDialog(activity, args);
    }
}
