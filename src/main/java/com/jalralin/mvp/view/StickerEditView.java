/*
 * Covers sticker state for VideoAnimationPresenter: an enable switch, a BaseItem's details, a time
 * position, an index, a range and a color, a StoreElement list, showing, hiding and resetting the
 * panel, and a loop-animation callback.
 */
package com.jalralin.mvp.view;

import com.jalralin.base.contract.FragmentContractView;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.VideoAnimationPresenter;

import java.util.List;

public interface StickerEditView extends FragmentContractView<VideoAnimationPresenter> {
    void setStickerEnabled(boolean hasEffect);

    void hideStickers();

    void showStickerInfo(BaseItem baseItem);

    void setStickerTime(long position);

    void updateStickerRange(int currentIndex, int lastIndex);

    void setStickerIndex(int selectedIndex);

    /**
     * Takes a start, an end and a moved flag, while updateStickerRange takes a current and a last
     * index instead.
     */
    void setStickerRange(int start, int end, boolean moved);

    void showStickerList(List<StoreElement> list);

    void showStickerPanel();

    void resetStickers();

    void setStickerColor(int color);

    void onLoopAnimationSelected();
}
