/*
 * Common picker hooks for directory clicks, selection changes, the multi-select mode and whether
 * all items are selected.
 */
package com.zenvafen.filepicker.callback;

import com.zenvafen.filepicker.entity.Directory;

import java.util.List;

/**
 * 通用的列表，多选回调
 */

public interface PickCallback {

    void onDirectoryClick(Directory directory);

    void onSelectionChanged(List<?> selection);

    boolean isMultiSelect();

    void setMultiSelect(boolean isMultiSelect);

    boolean isAllSelected();
}
