/*
 * Adds to AudioEffectContract one call that animates a view group, then runs an end action.
 */
package com.jalralin.mvp.presenter;

import android.view.ViewGroup;

interface ViewTransition extends AudioEffectContract {
    void animateView(ViewGroup viewGroup, Runnable endAction);
}
