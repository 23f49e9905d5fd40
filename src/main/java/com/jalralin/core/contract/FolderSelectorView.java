package com.jalralin.core.contract;

import com.jalralin.mvp.contract.MediaSelectView;

import java.io.File;
import java.util.List;

/**
 * The folder picker driven by FolderSelectorPresenter.
 */
public interface FolderSelectorView extends MediaSelectView {

    /** The subfolders of the folder shown; null at the file system's root. */
    void showFiles(List<File> folders);

    /** The path of the folder shown. */
    void showPath(String path);

    /** The folder the user chose (writable, with space), as an absolute path. */
    void showTitle(String path);

    /** Space in dp kept under the list, for screens too short for the whole picker. */
    void showProgressValue(float value);

    void removeFragment(Class cls);
}
