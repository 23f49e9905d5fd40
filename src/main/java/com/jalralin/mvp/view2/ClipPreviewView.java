/*
 * View contract GalleryPreviewPresenter drives: progress, a loading indicator, enabling the
 * controls and a count.
 */
package com.jalralin.mvp.view2;

import com.jalralin.mvp.contract.BaseFragmentView;
import com.jalralin.mvp.presenter2.GalleryPreviewPresenter;

public interface ClipPreviewView extends BaseFragmentView<GalleryPreviewPresenter> {

    void showProgress(int progress, int times);

    void setLoadingVisible(boolean visible);

    void setControlsEnabled(boolean enable);

    void showCount(int count);

}
