/*
 * View contract VideoSelectionPresenter3 drives: picked items, clip additions, preview resets and
 * UI refreshes.
 */
package com.jalralin.mvp.view2;

import android.net.Uri;

import com.jalralin.cart.SelectionItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.contract.BaseFragmentView;
import com.jalralin.mvp.presenter2.VideoSelectionPresenter3;
import com.zenvafen.filepicker.entity.MediaFile;

public interface VideoSelectionView extends BaseFragmentView<VideoSelectionPresenter3> {

    void updateClipCount(int current, int n);

    void playUri(Uri uri);

    void setCurrentClip(int index);

    /**
     * Receives the URI-tagged item built when a file is picked or re-added; dispatchSelected uses
     * the MediaFile overload.
     */
    void addMediaFile(SelectionItem item);

    void addMediaFile(MediaFile mediaFile);

    void addFileWithTrack(String path, MediaClip clip);

    /**
     * selectFile passes its clamped current and append indices here, with scaleLongImage false,
     * for files of three minutes or more.
     */
    void addClip(Uri uri, int current, int start, boolean scaleLongImage);

    void updateSelectionState(boolean isMultipleEdit, int selected, int limit);

    void showClipRange(int oldPos, int newPos);

    void resetPreview();

    void showErrorMessage(String msg);

    void removeMediaFile(MediaFile mediaFile);

    <T extends MediaFile> void removeItem(T mediaFile);

    void addClipToTrack(Uri uri, MediaClip make);

    void refreshUi();
}
