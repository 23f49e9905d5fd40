/*
 * Fills an audio store view with audio effect items. They come either from one store group picked
 * by an index in the arguments or, with no index, from the recently used effects in the local
 * database, newest first. The chosen group is kept in a field, so element positions and later
 * store loads resolve against it. The view's selected row survives recreation through the saved
 * state. Picking an item either starts its download or selects it and posts it as a sticky event.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.event.EntityLabel;
import com.jalralin.instashot.store.element.AudioEffectGroup;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.AudioStoreView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAudioEffect;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectPresenter extends BaseAudioPresenter<AudioStoreView> implements AudioEffectContract {

    /**
     * The group whose elements are shown. It is null while recent effects are shown or when the
     * index matched no group.
     */
    private AudioEffectGroup selectedGroup;

    public AudioEffectPresenter(@NonNull AudioStoreView view) {
        super(view);
    }

    /**
     * Reads the saved row back into mIndex, which onCreate then applies to the view. The value is
     * -1 if nothing was saved.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIndex = savedInstanceState.getInt("mCurrentSelectedItem", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentSelectedItem", view.getCurrentSelectedItem());
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);

        // -1 means no store group was requested, so the recent effects are shown instead.
        int selectedIndex = getSelectedIndex(bundle);
        if (selectedIndex != -1) {
            selectedGroup = findStoreGroup(selectedIndex);
            if (selectedGroup != null) {
                view.showAudioEffectItems(selectedGroup.elements);
            }
        } else {
            // The list is loaded off the main thread and delivered on it, so this callback runs
            // after onCreate returns. Each stored entry is wrapped as an AudioEffectItem.
            new LocalMusicLoader(context).loadAllReversed(audioItems -> {
                List<AudioEffectItem> itemList = new ArrayList<>();
                for (RecentAudioEffect audio : audioItems) {
                    itemList.add(new AudioEffectItem(context, audio));
                }
                view.showAudioEffectItems(itemList);
            });
        }

        // Runs right away, before the recent list above is delivered.
        if (mIndex != -1) view.setSelectedItem(mIndex);
    }

    private int getSelectedIndex(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getInt("Key.Selected.Store.Music", -1) : -1;
    }

    /**
     * Position of element in the chosen group, found by equals. It returns -1 when there is no
     * group, no element list or no match.
     */
    @Override
    protected int getElementPosition(StoreElement element) {
        if (selectedGroup == null || selectedGroup.elements == null) return -1;

        for (int i = 0; i < selectedGroup.elements.size(); i++) {
            if (selectedGroup.elements.get(i).equals(element)) return i;
        }
        return -1;
    }

    /**
     * Only store loads of type 7 are handled. The group is looked up again with the index from the
     * view's arguments, so the view is filled once the store elements arrive.
     */
    @Override
    public void onStoreElementsLoaded(int audioType, List<StoreElement> list) {
        if (audioType == 7) {
            selectedGroup = findStoreGroup(getSelectedIndex(view.getArguments()));
            if (selectedGroup != null) {
                view.showAudioEffectItems(selectedGroup.elements);
            }
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
    }

    private AudioEffectGroup findStoreGroup(int selectedIndex) {
        // Works on a copy of the store's elements. An index out of range, or an element that is
        // not an audio effect group, gives null.
        List<StoreElement> storeElements = new ArrayList<>(mStoreManager.getElements(7));
        if (selectedIndex >= 0 && selectedIndex < storeElements.size()) {
            StoreElement element = storeElements.get(selectedIndex);
            if (element.isAudioEffectGroup()) {
                return element.asAudioEffectGroup();
            }
        }
        return null;
    }

    @Override
    public String getTag() {
        return "AudioEffectPresenter";
    }

    /**
     * Items that still need a download are only downloaded here. Ready items are selected at
     * position and posted with postSticky, wrapped with the view's class name.
     */
    public void processSelectedAudio(AudioEffectItem item, int position) {
        AppLogger.logError(getTag(), "processSelectedMediaItem, AudioItem");
        if (item.needsDownload()) {
            startDownload(item);
        } else {
            view.setSelectedItem(position);

            EventBusUtils.getInstance().postSticky(new EntityLabel(
                    new FavoriteAlbum(item),
                    view.getClass().getName()
            ));
        }
    }

}
