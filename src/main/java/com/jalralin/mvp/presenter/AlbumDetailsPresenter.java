/*
 * Shows the members of one group element from the store's loader-5 element list, chosen by an
 * index passed under "Key.Selected.Store.Music". The group is resolved in onCreate from the
 * creation bundle and again in onStoreElementsLoaded from the view's arguments, and each time its
 * member list is handed to the view. The resolved group is kept in a field so getElementPosition
 * can map an element's key to its position inside that group. Tapping an item either starts its
 * download or selects it and posts a sticky event wrapping it.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.StoreElementGroup;
import com.jalralin.mvp.view.StoreView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsPresenter extends BaseAudioPresenter<StoreView> {

    private StoreElementGroup selectedElement;

    public AlbumDetailsPresenter(@NonNull StoreView view) {
        super(view);
    }

    /**
     * A missing bundle or key yields -1, which getStoreElementAt treats as out of range, so
     * nothing is shown.
     */
    private int parseSelectedIndex(@Nullable Bundle bundle) {
        return bundle != null ? bundle.getInt("Key.Selected.Store.Music", -1) : -1;
    }

    private StoreElementGroup getStoreElementAt(int position) {
        // Reads loader 5's elements into a new list before indexing; loader 5 is the same id
        // onStoreElementsLoaded reacts to.
        List<StoreElement> elements = new ArrayList<>(mStoreManager.getElements(5));
        // Returns null for an out-of-range index (for example -1, or an index equal to the size)
        // and for a non-group element; both callers check for null before showing anything.
        if (position >= 0 && position < elements.size()) {
            StoreElement element = elements.get(position);
            if (element.isGroup()) {
                return element.getGroup();
            }
        }
        return null;
    }

    @Override
    public String getTag() {
        return "AlbumDetailsPresenter";
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
    }

    @Override
    protected int getElementPosition(StoreElement element) {
        // Linear search by key with TextUtils.equals, which also treats two null keys as equal.
        // The result is the index inside the selected group, not the store list: a key matching
        // the group's third member gives 2. The result is -1 when no group is resolved or no key
        // matches.
        if (selectedElement != null && selectedElement.elements != null) {
            for (int i = 0; i < selectedElement.elements.size(); i++) {
                if (TextUtils.equals(((StoreElement) selectedElement.elements.get(i)).getKey(), element.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onStoreElementsLoaded(int loaderId, List<StoreElement> elements) {
        // The elements argument is ignored; the group is looked up again through
        // getStoreElementAt, this time using the index in the view's arguments.
        if (loaderId == 5) {
            selectedElement = getStoreElementAt(parseSelectedIndex(view.getArguments()));
            if (selectedElement != null) {
                view.showStoreAudioInfos(selectedElement.elements);
            }
        }
    }

    @Override
    public void onCreate(Intent intent, @Nullable Bundle bundle, @Nullable Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // A null result shows nothing here; the list is shown later if onStoreElementsLoaded
        // resolves the group.
        selectedElement = getStoreElementAt(parseSelectedIndex(bundle));
        if (selectedElement != null) {
            view.showStoreAudioInfos(selectedElement.elements);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The view's selection is stored under "mCurrentSelectedItem"; onRestoreInstanceState
        // reads it back into the inherited mIndex, using -1 when it is absent.
        bundle.putInt("mCurrentSelectedItem", view.getSelectedIndex());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.mIndex = bundle.getInt("mCurrentSelectedItem", -1);
    }

    public void processSelectedMediaItem(StoreAudioInfo musicStoreItem, int position) {
        AppLogger.logError("AlbumDetailsPresenter", "processSelectedMediaItem, AudioItem");
        // An item that still needs a download is only passed to startDownload and is not selected.
        // Otherwise the view selects the position, and a sticky event carries the item wrapped as
        // a FavoriteAlbum, tagged with the view's class name.
        if (musicStoreItem.needsDownload()) {
            startDownload(musicStoreItem);
        } else {
            view.setSelectedItem(position);
            EventBusUtils.getInstance().postSticky(new EntityLabel(new FavoriteAlbum(musicStoreItem), ((StoreView) view).getClass().getName()));
        }
    }
}
