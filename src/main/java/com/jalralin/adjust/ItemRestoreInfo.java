/*
 * Holder for the state captureItemState gathers and restoreItems reads back. It carries the
 * per-type item lists, the grid container with the background and images read from it at capture,
 * and the manager's unsupported item. Any field may be null; restoreItems checks the lists,
 * container and background before use.
 */
package com.jalralin.adjust;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BackgroundItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.UnsupportedItem;

import java.util.List;

/**
 * <pre>
 *     实例状态保存容器类
 * </pre>
 */

public class ItemRestoreInfo {
    public List<TextItem> textItems;
    public List<EmojiItem> emojiItems;
    public List<StickerItem> stickerItems;
    public List<AnimationItem> animationItems;

    public GridContainerItem gridContainer;
    public BackgroundItem background;
    public List<GridImageItem> gridImages;

    public UnsupportedItem canvasInfo;
}
