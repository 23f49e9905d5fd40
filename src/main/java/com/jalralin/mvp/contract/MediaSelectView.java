/*
 * View contract for FolderSelectorPresenter: it shows a float progress value, the selected files,
 * the current path and a title.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.presenter.FolderSelectorPresenter;

import java.io.File;
import java.util.List;

public interface MediaSelectView extends BaseFragmentView<FolderSelectorPresenter> {
    void showProgressValue(float v);
    void showFiles(List<File> selectedFiles);
    void showPath(String path);
    void showTitle(String guideTitle);
}
