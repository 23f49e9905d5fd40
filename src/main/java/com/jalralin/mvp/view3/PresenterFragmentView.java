/*
 * BaseFragmentView variant whose presenter must be a SimplePresenter.
 */
package com.jalralin.mvp.view3;

import com.jalralin.mvp.base.SimplePresenter;
import com.jalralin.mvp.contract.BaseFragmentView;

public interface PresenterFragmentView<P extends SimplePresenter> extends BaseFragmentView<P> {
}
