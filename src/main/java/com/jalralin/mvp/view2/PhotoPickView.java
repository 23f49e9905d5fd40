/*
 * View contract VideoSelectionPresenter2 drives, for picking photos: refresh and empty states, a
 * photo URI, one file or a list.
 */
package com.jalralin.mvp.view2;

import android.net.Uri;

import com.jalralin.mvp.contract.BaseFragmentView;
import com.jalralin.mvp.presenter2.VideoSelectionPresenter2;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

public interface PhotoPickView extends BaseFragmentView<VideoSelectionPresenter2> {

    void setRefreshing(boolean refreshing);

    void showPhotoUri(Uri uri);

    void setEmptyState(boolean show);

    void showFile(MediaFile file);

    void showItems(List files);
}
