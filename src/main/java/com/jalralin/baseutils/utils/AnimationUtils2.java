/*
 * Runs circular reveal animations on views and on fragments that were added with their class's
 * full name as the tag. revealView waits for a layout pass before growing a circle from a given
 * point to cover the view. hideFragmentWithReveal shrinks the circle over the fragment's view and
 * pops the fragment once the animation ends. Whenever animating is not possible, it pops at once
 * without animation. findFragment and popFragmentByClass both look the fragment up by the
 * class-name tag.
 */
package com.jalralin.baseutils.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalralin.instashot.fragment.utils.FragmentFactory;

public class AnimationUtils2 {

    /**
     * Below API 21 this returns at once, so the view's visibility is left as it was.
     */
    public static void revealView(final View view, final int centerX, final int centerY, final long duration) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        // The view is made visible before layout so that it gets measured, which gives it a
        // non-zero size for the radius.
        view.setVisibility(View.VISIBLE);

        // The reveal needs the view's final size, so it waits for a layout pass. Passes where the
        // view has zero width or height, or is detached, are skipped, and the listener stays
        // registered until one pass qualifies.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 21
                        && view.getWidth() > 0 && view.getHeight() > 0
                        && view.isAttachedToWindow()) {
                    // Uses the larger side as the radius. For a 300x500 view the circle grows from
                    // radius 0 to 500.
                    int finalRadius = Math.max(view.getWidth(), view.getHeight());
                    Animator anim = ViewAnimationUtils.createCircularReveal(
                            view, centerX, centerY, 0, finalRadius);
                    anim.setDuration(duration);
                    anim.start();
                    if (Build.VERSION.SDK_INT < 16) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        // The listener is removed after the first animated pass so that later
                        // layouts do not restart the reveal.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void hideFragmentWithReveal(final AppCompatActivity activity, final Class fragmentClass,
                                              int centerX, int centerY, final long duration) {
        if (fragmentClass == null || activity == null) {
            return;
        }
        // Before API 21 there is no circular reveal, so the fragment is just popped.
        if (Build.VERSION.SDK_INT < 21) {
            popFragmentByClass(activity, fragmentClass);
            return;
        }

        Fragment fragment = findFragment(activity, fragmentClass);
        if (fragment == null) {
            popFragmentByClass(activity, fragmentClass);
            return;
        }
        final View view = fragment.getView();
        // A reveal on a detached view cannot run, so the fragment is popped without animation.
        if (view == null || !view.isAttachedToWindow()) {
            String message = "failed, view is null or not AttachedToWindow";
            AppLogger.logError("AnimationUtils", message);
            popFragmentByClass(activity, fragment.getClass());
            return;
        }

        int finalRadius = Math.max(view.getWidth(), view.getHeight());
        // Runs the reveal in reverse, shrinking from the covering radius down to 0 at the given
        // center.
        Animator anim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, finalRadius, 0);

        anim.setDuration(duration);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is hidden first so it does not flash back at full size before the pop
                // takes effect.
                view.setVisibility(View.INVISIBLE);
                popFragmentByClass(activity, fragmentClass);
            }
        });
        anim.start();
    }

    public static void popFragmentByClass(final AppCompatActivity activity, final Class fragmentClass) {
        if (activity == null || fragmentClass == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Fragments are found by the tag equal to the class's full name. The back-stack entry with
        // that name is popped together with the entries above it; without one the top entry is
        // popped.
        Fragment targetFragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (targetFragment == null) {
            return;
        }

        try {
            String name = fragmentClass.getName();
            if (FragmentFactory.isInBackStack(fragmentManager, name)) {
                fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fragmentManager.popBackStack();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static Fragment findFragment(final AppCompatActivity activity, final Class fragment) {
        // Looks the fragment up by the tag equal to the class's full name and returns null when no
        // fragment has that tag.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(fragment.getName());

        if (f == null) {
            return null;
        }

        return f;
    }
}
