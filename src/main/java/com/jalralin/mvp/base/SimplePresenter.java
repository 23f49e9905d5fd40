package com.jalralin.mvp.base;

import androidx.annotation.NonNull;

/**
 * A presenter with only the base lifecycle; the screens on PresenterFragmentView use it.
 */
public abstract class SimplePresenter<V> extends BasePresenter<V> {

    public SimplePresenter(@NonNull V view) {
        super(view);
    }
}
