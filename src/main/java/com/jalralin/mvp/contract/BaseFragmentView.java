/*
 * Base view contract for fragment-backed screens. On top of data binding, it exposes the
 * fragment's arguments, host activity, loader manager, localized resources and lifecycle flags,
 * and lets a presenter remove or query child fragments by class.
 */
package com.jalralin.mvp.contract;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view3.DataBindingView;

/**
 * The common inner View interface
 */
public interface BaseFragmentView<P extends BasePresenter> extends DataBindingView<P> {
    Resources getLocalizedResources();
    boolean isResumed();
    Bundle getArguments();
    FragmentActivity getActivity();
    LoaderManager getLoaderManager();
    boolean isRemoving();
    void removeFragment(Class<?> cla);
    boolean isShowFragment(Class<?> cla);
}
