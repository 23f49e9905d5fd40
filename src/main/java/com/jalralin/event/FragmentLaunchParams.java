/*
 * Bundles what is needed to show a fragment: the class to instantiate, its argument Bundle, enter
 * and exit animation resources, whether to add it to the back stack, a container view id and a
 * full-screen flag. Every field is public and stays mutable. The shorter constructors fill in
 * anim_default for both animations, pick the container from a boolean, and then delegate to the
 * seven-argument constructor.
 */
package com.jalralin.event;

import android.os.Bundle;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class FragmentLaunchParams {
    public Class targetClass;
    public Bundle args;
    /**
     * Every constructor chains to the seven-argument one, which assigns both animations, so these
     * initial values are replaced by whatever reaches it.
     */
    public int enterAnim = R.anim.anim_default;
    public int exitAnim = R.anim.anim_default;
    public boolean addToBackStack;
    public int containerId;
    public boolean fullScreen;

    public FragmentLaunchParams(Class targetClass, Bundle args, int enterAnim, int exitAnim, Boolean addToBackStack, int containerId, boolean fullScreen) {
        this.targetClass = targetClass;
        this.args = args;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        // A null addToBackStack throws NullPointerException here, because unboxing a null Boolean
        // fails.
        this.addToBackStack = addToBackStack;
        this.containerId = containerId;
        this.fullScreen = fullScreen;
    }

    // ========== Overloaded constructors ==========

    public FragmentLaunchParams(Class targetClass, Bundle args, int enterAnim, int exitAnim, boolean addToBackStack, boolean full) {
        // full picks the container: true targets full_screen_layout and false targets
        // bottom_layout, while fullScreen is passed as false on this path.
        this(targetClass, args, enterAnim, exitAnim, addToBackStack, full ? R.id.full_screen_layout : R.id.bottom_layout, false);
    }

    public FragmentLaunchParams(Class targetClass, Bundle args, Boolean addToBackStack) {
        // Fixes the container to bottom_layout and both animations to anim_default.
        this(targetClass, args, R.anim.anim_default, R.anim.anim_default, addToBackStack, R.id.bottom_layout, false);
    }

    public FragmentLaunchParams(Class targetClass, Bundle args, boolean addToBackStack, boolean full) {
        // Delegates with fullScreen set to false.
        this(targetClass, args, addToBackStack, full, false);
    }

    public FragmentLaunchParams(Class targetClass, Bundle args, boolean addToBackStack, boolean full, boolean fullScreen) {
        this(targetClass, args, R.anim.anim_default, R.anim.anim_default, addToBackStack, full ? R.id.full_screen_layout : R.id.bottom_layout, fullScreen);
    }
}
