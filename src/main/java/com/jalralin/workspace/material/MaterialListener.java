package com.jalralin.workspace.material;

import java.util.List;

/**
 * Receives StorageMaterial events. Selection events run on the caller's thread, with channelId
 * holding the item's index in the list given to selectMaterial. Saved, added and list-change
 * events are posted to the main thread.
 */
public interface MaterialListener {
    /**
     * 清除选择
     */
    void onSelectionCleared();

    /**
     * 选择了某个
     */
    void onItemSelected(String pathUri, int channelId);

    /**
     * 取消选择某个
     */
    void onItemDeselected(String pathUri, int channelId);

    /**
     * 材料列表发生了修改
     */
    void onListsChanged(List<String> added, List<String> removed);

    /**
     * 材料列表加载完成
     */
    void onMaterialsSaved(List<String> loaded);

    /**
     * 选择变化
     */
    void onSelectionChanged();

    /**
     * 有一条数据被添加到
     */
    void onItemAdded(List<String> loaded, String added);
}
