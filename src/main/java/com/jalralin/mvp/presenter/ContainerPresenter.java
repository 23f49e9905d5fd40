package com.jalralin.mvp.presenter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalralin.mvp.view.AudioWallView;

/**
 * Forwards showing and releasing to the base class's containerHost and controller.
 */
public class ContainerPresenter extends BaseImagePresenter<AudioWallView, ViewTransition> {
    ContainerPresenter(@NonNull Context context,
                       @NonNull AudioWallView view,
                       @NonNull ViewTransition host) {
        super(context, view, host);
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void showInContainer(ViewGroup container, Runnable runnable) {
        containerHost.show(container, runnable);
    }

    public void release() {
        controller.release();
    }
}
