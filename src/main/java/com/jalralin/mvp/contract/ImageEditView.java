/*
 * View contract for VideoDraftPresenter on an image editor: it toggles apply and save, clears the
 * edit, reports a save result and exposes the preview ImageView.
 */
package com.jalralin.mvp.contract;

import android.widget.ImageView;

import com.jalralin.mvp.commonpresenter.VideoDraftPresenter;

public interface ImageEditView extends BaseFragmentView<VideoDraftPresenter> {
    void setApplyEnabled(boolean enabled);
    void setSaveEnabled(boolean enabled);
    void clearEdit();

    void showSaveResult(boolean success, String savePath, int errorCode);
    ImageView getPreviewView();
}
