/*
 * Generic view contract that lets a presenter set and read a progress value, set the view type and
 * selected item, select or remove clips, and show messages by int.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.base.BasePresenter;

public interface ProgressView<P extends BasePresenter> extends BaseFragmentView<P> {
    void setProgress(int progress);
    void setViewType(int viewType);
    void setSelectedItem(int resizeType);
    void setSelectedClip(int index, int itemType);
    void onClipRemoved(int removingClipIndex);
    int getProgress();

    void showMessage(int clipTooShort);
}
