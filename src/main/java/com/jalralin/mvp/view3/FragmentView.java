/*
 * Data-binding view contract for screens driven by a BaseEditPresenter. It covers refreshing
 * everything or a range, loading, full-screen and selection toggles, the current state, and
 * removing or looking up child fragments by class.
 */
package com.jalralin.mvp.view3;

import com.jalralin.mvp.base.BaseEditPresenter;

/**
 * the common inner View interface
 */
public interface FragmentView<P extends BaseEditPresenter> extends DataBindingView<P> {
    void refresh();
    void updateRange(int position, int count);
    void setLoading(boolean show);
    int getCurrentState();
    void setFullScreen(boolean fullScreen);
    void setSelectionEnabled(boolean enabled);
    boolean isRemoving();
    void removeFragment(Class fragmentCls);
    boolean isShowFragment(Class fragmentCls);
}
