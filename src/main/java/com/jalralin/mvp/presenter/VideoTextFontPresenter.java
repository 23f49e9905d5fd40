package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.online.store.MediaCacheTask;
import com.jalralin.instashot.online.store.OnlineStoreClient;
import com.jalralin.instashot.online.store.StoreDataListener;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.MaterialView2;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the font picker for the selected text item. The font list comes either from the online
 * store client's group 3 or from its cache task, chosen by a list level kept in Preferences.
 * Picking a font puts its typeface on the selected TextItem and records it in Preferences, or
 * downloads it first when it is not available yet. The presenter registers as a store listener in
 * its constructor and unregisters in processDestroy. Store callbacks either replace the list or
 * apply a font that has just become available. The elements field is the shared list that every
 * position index refers to.
 */
public class VideoTextFontPresenter extends BasePresenter<MaterialView2> implements StoreDataListener {
    private List<StoreElement> elements = new ArrayList<>();
    private OnlineStoreClient storeCenter;
    private MediaCacheTask fontStore;
    private GraphicItemManager itemHolder;

    public VideoTextFontPresenter(@NonNull MaterialView2 view) {
        super(view);
        storeCenter = OnlineStoreClient.getInstance();
        storeCenter.addListener(this);
        fontStore = storeCenter.getCacheTask(3);
        itemHolder = GraphicItemManager.getInstance(mContext);
    }

    @Override
    public String getTag() {
        return "VideoTextFontPresenter";
    }

    private void updateView() {
        mView.setElements(elements);

        TextItem textItem = itemHolder.getSelectedTextItem();
        if (textItem == null) {
            return;
        }

        // The text item's font name holds a font file path, as set by applyStoreElement and
        // setFontFile. That is why indexOfFont compares it with each element's file path.
        String name = textItem.getFontName();
        if (!TextUtils.isEmpty(name)) {
            int index = indexOfFont(name);
            mView.setSelectedPosition(index);
        }
    }

    /**
     * Does nothing when no text item is selected. An element that is not available yet is
     * downloaded, and put on the text once it is (onStoreElementChanged). The chosen path and
     * font name are also written to Preferences.
     */
    private void applyStoreElement(StoreElement info) {
        TextItem textItem = itemHolder.getSelectedTextItem();
        if (textItem == null) {
            return;
        }

        if (!info.isAvailable()) {
            storeCenter.download(info);
            return;
        }

        FontElement fontElement = info.getFontElement();
        String name = fontElement.getFilePath();

        Preferences.setSelectedFontPath(mContext, name);
        Preferences.setSelectedFontName(mContext, fontElement.fontName);

        // Keyed by file path, the typeface is fetched through FontCache and the same path is
        // stored as the item's font name.
        textItem.setTypeface(FontCache.getTypeface(mContext, name));
        textItem.setFontName(name);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        storeCenter.removeListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);

        int fontBlurLevel = Preferences.getFontListType(mContext);

        loadElements(fontBlurLevel);
        updateView();
        mView.setBlurLevel(fontBlurLevel);
        mView.removeMaterial(mView.getMaterialCount());

        // Re-check the store once a font of type 3 is missing its file
        for (StoreElement element : this.elements) {
            // Every element is cast to FontElement, so this list must hold only font elements. One
            // store check is enough, so the loop stops at the first missing file.
            if (((FontElement) element).type == 3 && !FileUtils.isFileExists(element.getFilePath())) {
                storeCenter.checkLocalFiles();
                break;
            }
        }
    }

    @Override
    public void onStoreElementChanged(StoreElement info) {
        // Any font element that becomes available is applied to the selected text and highlighted;
        // other element types and unavailable ones are ignored.
        if (!(info instanceof FontElement) || !info.isAvailable()) {
            return;
        }
        applyStoreElement(info);
        int index = indexOfFont(info.getFilePath());
        mView.setSelectedPosition(index);
        mView.requestRender();
    }

    public void selectFont(int index) {
        // Out-of-range positions are ignored. For a font still downloading, the row is highlighted
        // now and the font is applied later by onStoreElementChanged.
        if (index < 0 || index >= elements.size()) {
            return;
        }

        applyStoreElement(elements.get(index));
        mView.setSelectedPosition(index);
        mView.requestRender();
    }

    public void loadElements(int level) {
        // Level 1 reads the store's group 3 and level 0 reads the cache task. Any other level
        // keeps the current list but still refreshes the view.
        if (level == 1) {
            elements = storeCenter.getElements(3);
        } else if (level == 0) {
            elements = fontStore.getElements();
        }
        updateView();
        mView.removeMaterial(mView.getMaterialCount());
    }

    private void setFontFile(String fontFile, String path) {
        TextItem textItem = itemHolder.getSelectedTextItem();

        // Preferences are written even when no text item is selected. newName from replaceFont
        // becomes the stored path and typeface key.
        Preferences.setSelectedFontPath(mContext, fontFile);
        Preferences.setSelectedFontName(mContext, path);

        if (textItem != null) {
            textItem.setTypeface(FontCache.getTypeface(mContext, fontFile));
            textItem.setFontName(fontFile);
        }
    }

    @Override
    public void onStoreElementsLoaded(int groupId, List<StoreElement> elements) {
        // Only group 3 loads replace the list, which also resets the highlighted row from the
        // selected text.
        if (groupId == 3) {
            this.elements = elements;
            updateView();
        }
    }

    private int indexOfFont(String name) {
        for (int i = 0; i < elements.size(); i++) {
            StoreElement info = elements.get(i);
            if (TextUtils.equals(name, info.getFilePath())) {
                return i;
            }
        }
        // Returns -1 when no element has that path; that value is passed straight to
        // setSelectedPosition.
        return -1;
    }

    public void replaceFont(String newName, String newFile) {
        // The list is reloaded from the store before searching, so a font added since the last
        // load can be found and highlighted.
        elements = storeCenter.getElements(3);
        setFontFile(newName, newFile);
        mView.setElements(elements);
        int index = indexOfFont(newName);
        mView.setSelectedPosition(index);
        mView.removeMaterial(index);
        mView.requestRender();
    }
}
