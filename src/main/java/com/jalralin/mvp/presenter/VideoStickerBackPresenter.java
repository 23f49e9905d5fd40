/*
 * Handles the back press for the sticker screen in two steps, using the shared graphic item
 * manager. A back press while the manager is in edit mode only leaves edit mode and keeps the
 * screen. Otherwise it posts a sticky sticker edit exit event, deselects the selected item,
 * redraws and lets the screen close.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.event.StickerEditExitEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ReplayView;
import com.jalralin.utils.EventBusUtils;

public class VideoStickerBackPresenter extends BasePresenter<ReplayView> {

    private final GraphicItemManager itemHolder;

    public VideoStickerBackPresenter(@NonNull ReplayView view) {
        super(view);
        this.itemHolder = GraphicItemManager.getInstance(this.context);
    }

    /**
     * Requests one render as soon as the presenter is created.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);

        view.requestRender();
    }

    /**
     * Returns false when it only left edit mode, so the caller keeps the screen. It returns true
     * after deselecting the item.
     */
    public boolean onBackPressed() {
        boolean canQuit;
        if (this.itemHolder.isEditMode()) {
            this.itemHolder.setEditMode(false);
            canQuit = false;
        } else {
            EventBusUtils.getInstance().postSticky(new StickerEditExitEvent());
            BaseItem form = this.itemHolder.getSelectedItem();
            this.itemHolder.deselectItem((form));
            view.requestRender();
            canQuit = true;
        }
        return canQuit;
    }

    @Override
    public String getTag() {
        return "VideoStickerEmojiPresenter";
    }
}
