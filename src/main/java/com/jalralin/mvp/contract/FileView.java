/*
 * View contract for WorkspacePresenter: it lists and clears files, toggles a loading state and
 * reports a save result with its path and error code.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.commonpresenter.WorkspacePresenter;

import java.io.File;
import java.util.List;

public interface FileView extends BaseFragmentView<WorkspacePresenter> {
    void clearFiles();
    void showFileList(List<File> files);
    void showFileResult(boolean success, String savePath, int errorCode);
    void setFileLoading(boolean loading);
}
