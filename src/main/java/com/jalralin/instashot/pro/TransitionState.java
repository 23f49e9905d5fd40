package com.jalralin.instashot.pro;

/**
 * The id of the locked transition whose purchase dialog is showing (0 when none).
 */
public class TransitionState {
    public static int selectedTransitionId;

    private TransitionState() {
    }
}
