/*
 * Declares no methods and only binds DataBindingView to VideoResultPresenter.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.view3.DataBindingView;
import com.jalralin.mvp.commonpresenter.VideoResultPresenter;

public interface MainBaseView extends DataBindingView<VideoResultPresenter> {
}
