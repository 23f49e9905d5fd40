package com.jalralin.mvp.view;

import android.content.res.Resources;
import android.os.Bundle;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

/**
 * Adds arguments, resumed state and localized resources on top of BaseView. P must extend
 * BaseVideoPresenter. It is also the fragment contract of mvp.contract, so a video screen answers
 * every fragment query the other screens do.
 */
public interface BaseFragmentView<P extends BaseVideoPresenter> extends BaseView<P>,
        com.jalralin.mvp.contract.BaseFragmentView<P> {

    Resources getLocalizedResources();

    void dismissDialog();

    Bundle getArguments();

    boolean isResumed();

    void setLoadingVisible(boolean visible);
}
