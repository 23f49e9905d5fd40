package com.jalralin.instashot.fragment;

import com.jalralin.instashot.fragment.video.VideoMvpFragment;
import com.jalralin.mvp.base.BasePresenter;

/**
 * An editing screen that may stop the editor's back press: while isInterceptingBack() is true
 * (e.g. an unpurchased effect is applied) the editor calls onInterceptBack() instead of leaving.
 */
public abstract class BackHandlerFragment<V, P extends BasePresenter<V>> extends VideoMvpFragment<V, P> {

    public abstract boolean isInterceptingBack();

    public abstract void onInterceptBack();
}
