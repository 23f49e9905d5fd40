/*
 * Declares no methods and only binds FragmentContractView to VideoTextStylePresenter.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.VideoTextStylePresenter;

public interface SilentView extends FragmentContractView<VideoTextStylePresenter> {
}
