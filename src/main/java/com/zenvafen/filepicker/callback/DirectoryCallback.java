/*
 * Receives media grouped into directories plus a type code; FileLoaderCallbacks passes 2 for audio
 * and 3 for other files.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

/**
 * 需要加载目录的回调接口
 */

public interface DirectoryCallback<T extends MediaFile> {

    boolean onDirectoriesLoaded(List<Directory<T>> directories,int type);

    String getTitle();

}
