/*
 * Shows the user's favorite audio list. Favorites are loaded through a FavoriteAudioPresenter. On
 * a full load, two one-time fixes run over the list, each gated by its own Preferences flag,
 * before the list is cached in audioItems and handed to the view. The cached list is what
 * getElementPosition searches to map a store element back to a row. The selected row is saved in
 * the bundle and reapplied in onCreate. Tapping a row drops favorites whose local file is gone,
 * starts a download for online items that need one, or selects the row and posts a sticky event.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.event.EntityFlag;
import com.jalralin.event.EntityLabel;
import com.jalralin.event.RefreshEvent;
import com.jalralin.mvp.view3.DataBindingView;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.store.element.AlbumElement;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.ResourceListView;
import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioFavoritePresenter extends BaseAudioPresenter<ResourceListView> implements AudioEffectContract {

    private List<FavoriteAlbum> audioItems;
    private FavoriteAudioPresenter audioLoader;

    public AudioFavoritePresenter(@NonNull ResourceListView view) {
        super(view);
        audioLoader = new FavoriteAudioPresenter(mContext);
    }

    @Override
    public String getTag() {
        return "AudioFavoritePresenter";
    }

    @Override
    protected int getElementPosition(StoreElement libraryAudio) {
        // Returns -1 until a load callback has filled audioItems, and also for an empty list.
        if (audioItems == null || audioItems.size() == 0) {
            return -1;
        }
        for (int i = 0; i < audioItems.size(); i++) {
            FavoriteAlbum audioItem = audioItems.get(i);
            // Online favorites match on audio id, which needs the store element to be an
            // AudioEffectItem. If the cast fails, the exception is caught and the scan moves on to
            // the next row, so a non-matching type simply never matches. Other favorites match on
            // plain element id.
            if (audioItem.isOnlineType()) {
                try {
                    String onlineId = audioItem.getAudioId();
                    String sourceId = ((AudioEffectItem) libraryAudio).getAudioId();
                    if (TextUtils.equals(onlineId, sourceId)) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (TextUtils.equals(audioItem.getId(), libraryAudio.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void fillMissingUrls(List<FavoriteAlbum> audioItems) {
        try {
            // This runs once per stored flag. The flag is set before the scan, so a throw partway
            // through does not make a later load repeat it.
            if (Preferences.isFavoriteInfoUpdated(mContext)) {
                return;
            }
            Preferences.setFavoriteInfoUpdated(mContext, true);
            // Store group 5 is copied into a new list so the nested scan iterates over a fixed
            // snapshot.
            List<StoreElement> onlineElements = new ArrayList<>(mStoreManager.getElements(5));
            for (FavoriteAlbum audioItem : audioItems) {
                // Only online favorites with no musician are touched. A name and musician are
                // taken from the first album track whose source equals the favorite's, and the
                // change is written back through audioLoader.
                if (audioItem.isOnline() && TextUtils.isEmpty(audioItem.musician)) {
                    // Entry saved under the misspelled name gets a fixed source
                    if (audioItem.name != null && audioItem.name.equals("Coser")) {
                        audioItem.source = "https://media.example/app/Music/Travel/Closer(Sample Artist).mp3";
                    }
                    for (StoreElement storeElement : onlineElements) {
                        if (!(storeElement instanceof AlbumElement)) {
                            continue;
                        }
                        AlbumElement storeAudio = (AlbumElement) storeElement;
                        if (!audioItem.album.equals(storeAudio.albumId)) {
                            continue;
                        }

                        for (StoreAudioInfo effectInfo : storeAudio.elements) {
                            if (audioItem.source.equals(effectInfo.source)) {
                                audioItem.name = effectInfo.name;
                                audioItem.musician = effectInfo.musician;
                                audioLoader.updateFavorite(audioItem);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void normalizePaths(List<FavoriteAlbum> audioItems) {
        // This is a one-time pass like fillMissingUrls. Every favorite's path is rewritten and
        // saved, whether or not the path changes.
        if (Preferences.isFavoritePathConverted(mContext)) {
            return;
        }
        Preferences.setFavoritePathConverted(mContext, true);
        for (FavoriteAlbum audioItem : audioItems) {
            audioItem.filePath = AppUtils.convertProfilePath(audioItem.filePath, mContext);
            audioLoader.updateFavorite(audioItem);
        }
    }

    public void notifyRefresh() {
        try {
            EventBusUtils.getInstance().postSticky(new RefreshEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAudio() {
        if (audioLoader != null) {
            // A full load runs both one-time fixes on the delivered list before caching and
            // showing it. This is why the fixed names and paths appear on the first display.
            audioLoader.loadFavorites((FavoriteAudioPresenter.AudioListCallback) audioItems -> {
                fillMissingUrls(audioItems);
                normalizePaths(audioItems);
                this.audioItems = audioItems;
                mView.showResources(audioItems);
            });
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);
        loadAudio();
        // mIndex holds the selection read back in onRestoreInstanceState, where -1 means none.
        if (mIndex != -1) {
            mView.setSelectedItem(mIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentSelectedItem", mView.getSelectedItem());
    }

    @Override
    public void onStoreElementsLoaded(int flags, List<StoreElement> exclusive) {
        if (audioLoader != null) {
            // A store reload only re-reads and shows the favorites; the one-time fixes are not run
            // again.
            audioLoader.loadFavorites((FavoriteAudioPresenter.AudioListCallback) audioItems -> {
                this.audioItems = audioItems;
                mView.showResources(audioItems);
            });
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing, the default -1 leaves onCreate's selection step skipped.
        mIndex = savedInstanceState.getInt("mCurrentSelectedItem", -1);
    }

    public boolean processSelectedItem(FavoriteAlbum item, int position) {
        AppLogger.logError("AudioFavoritePresenter", "processSelectedMediaItem, AudioItem");

        // For a local favorite whose file no longer exists, the favorite is deleted and a sticky
        // EntityFlag with false is posted. It returns false so the caller knows nothing was
        // selected.
        if (!item.isOnline() && !FileUtils.isFileExists(item.getFilePath())) {

            mView.notifyFileMissing();
            EventBusUtils.getInstance().postSticky(new EntityFlag(item, false));
            if (audioLoader != null) {
                audioLoader.deleteFavorite(item);
            }
            return false;
        }

        // An online item needing a download only starts it; the row selection is left unchanged.
        // Both this branch and the select branch return true.
        if (item.isOnline() && item.isDownloadNeeded()) {
            startDownload(new StoreAudioInfo(mContext, item));
        } else {
            mView.setSelectedItem(position);
            EventBusUtils.getInstance().postSticky(new EntityLabel(item, mView.getClass().getName()));
        }
        return true;
    }
}
