package com.jalralin.framework.mvp;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.ProgressView;

/**
 * View contract of the audio list screens driven by BaseAudioPresenter: the list progress and
 * selection calls of ProgressView, plus the fragment's arguments.
 */
public interface IMvpView<P extends BasePresenter> extends ProgressView<P> {
}
