package com.jalralin.mvp.view3;

/**
 * we add the support for the Data Binding
 */
public interface DataBindingView<P> {
    /**
     * Takes no presenter; P only carries the presenter type down to sub-interfaces.
     */
    void initDataBinding();
}
