package com.jalralin.base.contract;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.BaseFragmentView;

/**
 * View contract of the screens drawn over the editor's canvas (text style, sticker and font
 * panels): a fragment view that can also ask the canvas to redraw.
 */
public interface FragmentContractView<P extends BasePresenter> extends BaseFragmentView<P> {

    void requestRender();
}
