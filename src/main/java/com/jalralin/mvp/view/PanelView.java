/*
 * For GifStickerPresenter2, declares a panel refresh and a callback for when no item is selected.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.mvp.presenter.GifStickerPresenter2;

public interface PanelView extends FragmentContractView<GifStickerPresenter2> {

    void refreshPanel();

    void onNoItemSelected();
}
