/*
 * Adds nothing to BaseFragmentView and only binds the screen to VideoRotatePresenter.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoRotatePresenter;

public interface BlankFragmentView extends BaseFragmentView<VideoRotatePresenter> {

}
