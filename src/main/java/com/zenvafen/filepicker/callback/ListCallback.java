/*
 * Receives a flat file list; FileLoaderCallbacks passes its ListCallback to MediaLoader.loadFonts.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

/**
 * 字体加载回调接口
 */
public interface ListCallback<T extends MediaFile> {

    boolean handleList(List<T> files);
}
