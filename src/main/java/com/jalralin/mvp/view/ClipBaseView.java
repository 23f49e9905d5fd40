/*
 * Declares no methods and only binds FragmentContractView to AudioPresenter.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.AudioPresenter;

public interface ClipBaseView extends FragmentContractView<AudioPresenter> {
}
