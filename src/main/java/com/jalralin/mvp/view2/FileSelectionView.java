/*
 * View contract VideoSelectionPresenter drives, for showing one selected media file and a list of
 * files.
 */
package com.jalralin.mvp.view2;

import com.jalralin.mvp.contract.BaseFragmentView;
import com.jalralin.mvp.presenter2.VideoSelectionPresenter;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

public interface FileSelectionView extends BaseFragmentView<VideoSelectionPresenter> {

    void showSelectedFile(MediaFile selectedFile);

    void showList(List files);

}
