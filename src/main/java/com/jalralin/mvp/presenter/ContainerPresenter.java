/*
 * Presenter for an AudioWallView whose host is a ViewTransition. It passes container animation
 * requests on to the base class's data object, and its release method is just onStop.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalralin.mvp.view.AudioWallView;

public class ContainerPresenter extends BaseImagePresenter<AudioWallView, ViewTransition> {
    ContainerPresenter(@NonNull Context context,
                       @NonNull AudioWallView view,
                       @NonNull ViewTransition host) {
        super(context, view, host);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showInContainer(ViewGroup container, Runnable runnable) {
        // The container and the completion callback go unchanged to data.animateView, which
        // decides when the runnable runs.
        data.animateView(container, runnable);
    }

    public void release() {
        onStop();
    }
}
